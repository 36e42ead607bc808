/*
 * Resource is the base of every loadable graphic: each has a short id and can draw itself at a
 * point. readResource parses one record from a stream: a short id, a type byte, then a body laid
 * out by that type. From it, it builds a Sprite, ImageResource or SpriteGroup, and for an unknown
 * type it closes the stream and returns null. The static getters fetch by id through
 * ResourceManager with waiting and cast the result. drawRegion, overlaps and the draw helpers wrap
 * Graphics calls.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 资源.
 */
public abstract class Resource {

    // 转映射
    public static final int[] typeMap = {0, 1, 2, 3, 2, 7, 1, 4};

    public short id;

    /**
     * Subclasses draw at (x, y) using the given Graphics anchor.
     */
    public abstract void draw(Graphics g, int x, int y, int anchor);

    /**
     * 读取资源.
     * @param stream
     * @return
     * @throws java.io.IOException
     */
    public static final Resource readResource(DataInputStream stream) throws IOException {

        Resource resource;

        // Record header: a big-endian short id, then one type byte that chooses the body format.
        short resId = stream.readShort();
        byte resType = stream.readByte();

        DebugLog.print("读取资源|| resType = " + resType + "   id = " + resId);

        switch (resType) {

            case 1: {

                // Types 1, 5, 6 and 13 all build a Sprite that keeps the type byte; each reads its
                // body with a different method.
                Sprite sprite = new Sprite(resType);
                sprite.read(stream);
                resource = sprite;
                break;
            }

            case 3:{

                ImageResource image = new ImageResource();
                image.read(stream);
                resource = image;
                break;
            }


            case 4: {

                SpriteGroup spriteGroup;
                spriteGroup = new SpriteGroup();
                // A SpriteGroup sets its id here and returns directly, so it skips the id
                // assignment after the switch.
                spriteGroup.id = resId;
                // width and height are read to advance the stream; the group does not keep them.
                int width = stream.readShort();
                int height = stream.readShort();
                // numLayers is a signed byte; each layer then begins with its own type byte.
                int numLayers = stream.readByte();

                for (int i = 0; i < numLayers; i++) {

                    byte layerType = stream.readByte();
                    // A layer type other than 1, 2, 3 or 7 adds nothing and reads no body, so the
                    // following byte is taken as the next layer's type.
                    if (layerType == 1) {

                        TileLayer tile = new TileLayer();
                        tile.read(stream);
                        spriteGroup.layers.addElement(tile);
                    } else if (layerType == 2) {

                        ImageLayer image = new ImageLayer();
                        image.read(stream);
                        spriteGroup.layers.addElement(image);
                    } else if (layerType == 3) {

                        ShadowLayer shadow = new ShadowLayer();
                        shadow.read(stream);
                        spriteGroup.layers.addElement(shadow);
                    } else if (layerType == 7) {

                        // A type-7 layer lists references: baseX and baseY are read past, then
                        // come numLayers2 entries of 9 bytes each (id, flag byte, kind byte, x and
                        // y offsets, second flag byte).
                        short baseX = stream.readShort();
                        short baseY = stream.readShort();
                        short numLayers2 = stream.readShort();

                        // A second type-7 layer in the same group replaces these arrays rather
                        // than adding to them.
                        spriteGroup.subRes = new Resource[numLayers2];
                        spriteGroup.subIds = new short[numLayers2];
                        spriteGroup.kindB = new byte[numLayers2];
                        spriteGroup.offX = new short[numLayers2];
                        spriteGroup.offY = new short[numLayers2];
                        spriteGroup.flagsA = new byte[numLayers2];
                        spriteGroup.flagsB = new byte[numLayers2];

                        for (int j = 0; j < spriteGroup.subIds.length; j++) {
                            int refId = stream.readShort();
                            spriteGroup.flagsB[j] = stream.readByte();
                            // References are requested without waiting, so subRes[j] is null
                            // unless that id is already cached; subIds keeps the id itself.
                            spriteGroup.subRes[j] = ResourceManager.getResource(refId, false);
                            spriteGroup.subIds[j] = (short) refId;
                            spriteGroup.kindB[j] = stream.readByte();
                            spriteGroup.offX[j] = stream.readShort();
                            spriteGroup.offY[j] = stream.readShort();
                            spriteGroup.flagsA[j] = stream.readByte();
                        }
                    }
                }
                return spriteGroup;
            }

            case 5: {

                Sprite sprite = new Sprite(resType);
                sprite.readFormat5(stream);
                resource = sprite;
                break;
            }

            case 6:{

                Sprite sprite = new Sprite(resType);
                sprite.readFormat6(stream);
                resource = sprite;
                break;
            }

            case 13:{

                Sprite sprite = new Sprite(resType);
                sprite.readFormat13(stream);
                resource = sprite;
                break;
            }

            default: {

                // The stream is closed here for an unknown type, and null goes back to the caller.
                stream.close();
                return null;
            }
        }

        resource.id = resId;

        return resource;
    }

    /**
     * 获取资源.
     * @param resId
     * @return
     */
    public static final Resource getResource(int resId) {
        // Always takes ResourceManager's waiting path.
        return ResourceManager.getResource(resId, true);
    }

    /**
     * 获取位图 - 资源.
     * @param resId
     * @return
     */
    public static final Sprite getBitmap(int resId) {

        Resource res;
        if ((res = getResource(resId)) != null) {

            // The cast throws ClassCastException if the id holds a different kind of resource.
            return (Sprite) res;
        } else {
            return null;
        }
    }

    public static final ImageResource getImageRes(int resId) {

        Resource res;
        if ((res = getResource(resId)) != null) {

            return (ImageResource) res;
        } else {

            return null;
        }
    }

    /**
     * 绘制区域.
     * @param g
     * @param image
     * @param x
     * @param y
     * @param width
     * @param height
     * @param transform
     * @param cx
     * @param cy
     * @param anchor
     */
    public static final void drawRegion(Graphics g, Image image, int x, int y, int width, int height,
            int transform, int cx, int cy, int anchor) {
        // The stored transform code passes through typeMap before reaching Graphics; for example
        // code 4 becomes 2 and code 5 becomes 7.
        g.drawRegion(image, x, y, width, height, typeMap[transform], cx, cy, anchor);
    }

    /**
     * 获取 是否与屏幕区域重叠
     * 
     * @param viewX
     * @param viewY
     * @param x
     * @param y
     * @param w
     * @param h
     * @return
     */
    public static final boolean overlaps(int viewX, int viewY, int x, int y, int w, int h) {

        // Inclusive edges, so a box whose right edge equals viewX still counts; the view size
        // comes from ViewPort.
        if ((x + w >= viewX) && (y + h >= viewY) && (x <= viewX + ViewPort.width)
                && (y <= viewY + ViewPort.height)) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * 通过resId 绘制.
     *
     * @param g
     * @param resId
     * @param x
     * @param y
     * @param anchor
     */
    public static final void drawById(Graphics g, int resId, int x, int y, int anchor){

        // Waiting lookup; a missing resource is only logged and nothing is drawn.
        Resource resource = getResource(resId);
        if (resource == null){

            DebugLog.print("绘制资源为空 ： "+resId);

            return;
        }
        resource.draw(g, x, y, anchor);
    }


    public static final void drawRes(Graphics g, Resource resource, int x, int y, int anchor){

        // Unlike drawById, this takes an already fetched resource and skips null without logging.
        if(resource != null){

            resource.draw(g, x, y, anchor);
        }
    }
    
}
