/*
 * An Actor pairs a numeric id with its ActorInfo entry from ActorTable and with an AnimPlayer
 * built from that entry's image at the actor's pixel position. reload looks the id up again and
 * derives kind from it; the constructor then copies variant and slots out of the info. The
 * drawing, moving and frame methods forward to the AnimPlayer and do nothing while it is null.
 * startEffect swaps in a different image and sets busy.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor {

    public ActorInfo info = new ActorInfo();

    public int id;

    public int[] slots = {-1, -1};

    public boolean matched = false;

    public boolean locked = false;

    public AnimPlayer anim;

    public int x,  y;

    public int row = 0;

    public int col = 0;

    public int fallDistance;

    public boolean falling;

    public boolean special = false;

    public boolean busy;

    public int landedTicks = 0;

    public int variant;

    public short rank;

    public short kind;

    public Actor(int id, int x, int y) {

        this.id = id;
        this.x = x;
        this.y = y;
        reload();
        this.variant = this.info.variant;
        // slots now refers to the info's own array, not a copy, so a write through either one
        // shows in both.
        this.slots = this.info.slots;
        this.matched = false;
    }

    /**
     * 根据id重新加载 扩展信息.
     */
    public final void reload() {

        // The id must be a key in ActorTable.infos; otherwise info is null and the next line
        // throws.
        this.info = (ActorInfo) ActorTable.infos.get(new Integer(this.id));
        // fetchImage is called with wait set to true, so this blocks until the image is cached or
        // the manager gives up.
        this.anim = new AnimPlayer(ResourceManager.fetchImage(this.info.resId, true), this.x, this.y);

        // Only ids 0, 3, 4, 8 and 9 get a nonzero kind, 1 to 5 in that order; for example id 8
        // gives kind 4, and every other id gives 0.
        switch (this.id) {
            case 0:
                this.kind = 1;
                break;
            case 3:
                this.kind = 2;
                break;
            case 4:
                this.kind = 3;
                break;
            case 8:
                this.kind = 4;
                break;
            case 9:
                this.kind = 5;
                break;
            default:
                this.kind = 0;
        }
    }

    public final void startEffect() {

        // Resource 147 is fetched with waiting; the effect starts on action 0 with loop 0 and is
        // advanced one frame at once.
        this.anim = new AnimPlayer(ResourceManager.getImage(147), this.x, this.y);
        this.anim.setAction(0, 0);
        this.anim.nextFrame();
        this.busy = true;
    }

    public final void setAction(int action, int loop) {

        if (this.anim != null) {

            this.anim.setAction(action, loop);
        }
    }

    public final void makeSpecial() {

        if (this.anim != null) {

            // Action 2 is set with loop -1; special becomes true only when there is an anim to
            // show it.
            this.anim.setAction(2, -1);
            this.special = true;
        }
    }

    /**
     * Unlike the other forwarders, getAction and getFrame do not check anim for null.
     */
    public final int getAction() {
        return this.anim.action;
    }

    public final short getPoints() {
        return this.info.points;
    }

    public final int getFrame() {
        return this.anim.currentFrame;
    }

    public final void nudge(int dx, int dy) {

        if (this.anim != null) {
            this.anim.move(dx, dy);
        }
    }

    public final void advance() {

        if (this.anim != null) {
            this.anim.nextFrame();
        }
    }

    public final void draw(Graphics g) {

        if (this.anim != null) {
            this.anim.paint(g, 0);
        }
    }

    public final void moveTo(int x, int y) {

        if (this.anim != null) {

            this.anim.setPosition(x, y);
        }
    }

    public final int getRefId() {
        return this.info.resId;
    }
}
