package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Game screen: the SMS purchase screens and their paint routines, the record store code that saves,
// loads and deletes the SMS billing details of an item, music start and resource release.
public final class GameScreen extends Screen {

    public int phase;
    public int state;

    public int comboCount;
    public int levelIndex;
    public static Font font;
    private Actor[][] tiles;

    private Actor[][] gemLayer;
    public Actor cursor2;
    private Sprite background;

    private Sprite mainBackground;
    private Sprite frameSprite;
    private Sprite frameBorder;
    private Sprite frameImage;
    private Sprite bgSprite;
    private AnimPlayer messagePanel;
    private AnimPlayer cascadeEffect;
    private AnimPlayer gemSprite;
    private AnimPlayer cursorSprite;
    public short[] gemTypes;
    public int hintShown;
    private int bestScore2;
    public int counter;
    public boolean inGame;
    public int meterLevel;
    public int[] counts;
    public int unlockState;

    public String[] labels;
    public Vector messageList;
    private int cursor;
    public MessageBox audioPlayer;
    private String helpName;
    public String chargeTag;
    public RecordStore2 recordStore;
    public static boolean hasPromo = false;
    public static byte difficulty = 0;
    public static byte musicOn = 0;
    public static byte sentCount = 0;
    public static int credit = 0;
    public static String promoPhone = null;
    public static String promoCode = null;
    public static String promoInfo = null;
    public static String footer = null;
    public static String caption = null;
    public SmsRequest dialog;
    public int index;
    private int lastSpawn;

    public int[] costs;

    private void updateState() {
        switch (comboCount) {

            case 30:
                // Purchase prompt: left soft key sends the SMS, right soft key goes back, two keys scroll the text
                if ((input.isPressed(131072)) || (input.isTouched((byte) 1, 0, 300, 40, 20))) {
                    input.clear();
                    // An existing request is reused. Otherwise, while a promotion's free message
                    // is still unsent it goes first; every later message uses footer and
                    // promoInfo.
                    if (dialog == null) {
                        if (hasPromo && musicOn == 0) {
                            dialog = new SmsRequest(promoCode, promoPhone, 1);
                        } else {
                            dialog = new SmsRequest(footer, promoInfo, 1);
                        }
                    }
                    dialog.send();
                    comboCount = 33;
                } else if ((input.isPressed(262144)) || (input.isTouched((byte) 1, 200, 300, 40, 20))) {
                    input.clear();
                    // lastSpawn 0 leaves the game (inGame false, state 12). Any other value
                    // returns to state 22.
                    if (lastSpawn == 0) {
                        inGame = false;
                        phase = 2;
                        state = 12;
                    } else {
                        phase = 2;
                        state = 22;
                    }
                } else if (input.isPressed(2)) {
                    // Scroll offset for the wrapped text, kept within 0..10.
                    if (cursor < 10) {
                        cursor++;
                    }

                }
                else if (input.isPressed(1)) {
                    if (cursor > 0) {
                        cursor--;
                    }
                }
                break;


            case 33:
                // Waiting until the SMS request has finished
                if (dialog != null && !dialog.sending) {
                    if (dialog.result == 0) {
                        // The first message of a promotion is counted apart from the paid ones
                        if (hasPromo && musicOn == 0) {
                            musicOn = 1;
                            saveRecord(chargeTag, index);
                            comboCount = 35;
                        } else {
                            sentCount++;
                            // Progress is saved after every successful message, so the count
                            // resumes on the next visit.
                            saveRecord(chargeTag, index);
                            comboCount = 35;
                        }
                    } else {
                        comboCount = 38;
                    }
                    // Cleared so the next send builds a request that matches the updated counters.
                    dialog = null;
                }
                break;

            case 35:
                // SMS sent; the item is granted once all required messages have been sent
                if ((input.isPressed(131072)) || (input.isTouched((byte) 1, 0, 300, 40, 20))) {
                    input.clear();
                    // All paid messages are sent: the record is deleted so a later purchase of the
                    // item starts billing from scratch.
                    if (sentCount >= difficulty) {
                        deleteRecord(chargeTag, index);
                        if (lastSpawn == 1) {
                            // Items 0..2 set their count to 5 and store it under ids 14..16. Item
                            // 3 sets unlockState to 2 under id 13.
                            switch (index) {
                                case 0:
                                    counts[(index)] = 5;
                                    writeRecordInt(14, counts[index]);
                                    break;
                                case 1:
                                    counts[(index)] = 5;
                                    writeRecordInt(15, counts[index]);
                                    break;
                                case 2:
                                    counts[(index)] = 5;
                                    writeRecordInt(16, counts[index]);
                                    break;
                                case 3:
                                    unlockState = 2;
                                    writeRecordInt(13, unlockState);
                                    break;
                            }
                            phase = 2;
                            state = 22;
                        } else if (lastSpawn == 0) {
                            exitLevel();
                        }
                        input.clear();
                    } else {
                        comboCount = 30;
                        // More messages are needed: the prompt text is rebuilt with the new counts
                        // and the cost chosen by lastSpawn.
                        helpName = buildMessage(labels[index], index, costs[lastSpawn]);
                    }
                }
                break;

            case 38:
            // Both failure states share the same back key, which returns to the prompt.
            case 40:
                // Sending failed: back to the prompt
                if ((input.isPressed(262144)) || (input.isTouched((byte) 1, 200, 300, 40, 20))) {
                    comboCount = 30;
                }
                break;


        }


    }

    /**
     * Draws the purchase screens for a fixed 240x320 screen, with soft key labels on the bottom
     * line.
     */
    private void paint2(Graphics graphics) {

        switch (comboCount) {

            case 30:
                // Purchase prompt with its two soft key labels
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                // Wrapped help text starts at the scroll offset, inside a 10 pixel margin and
                // above the label line.
                drawWrappedText(graphics, helpName, cursor, 10, 10, 240 - 20, 320 - font.getHeight(), 5);
                graphics.drawString("Nhu cầu", 0, 320 - font.getHeight(), 0);
                graphics.drawString("Quay lại", 240 - font.stringWidth("Quay lại"), 320 - font.getHeight(), 0);
                break;
            case 33:
                // Sending in progress
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                drawWrappedText(graphics, "SMS, xin vui lòng chờ đợi", 0, 120 - font.stringWidth("SMS, xin vui lòng chờ đợi") / 2, 160, 240 - 20, 150, 5);
                break;

            case 35:
                // Sending succeeded
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                drawWrappedText(graphics, "hoạt động của bạn đã thành công. ", 0, 10, 10, 240 - 20, 150, 5);
                graphics.drawString("Tiếp tục", 0, 320 - font.getHeight(), 0);
                break;

            case 38:
                // Sending failed
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("Điều này không, xin vui lòng quay trở lại", 0, 160 - font.getHeight() / 2, 0);
                graphics.drawString("Quay lại", 240 - font.stringWidth("Quay lại"), 320 - font.getHeight(), 0);

                break;
        }
    }

    /**
     * Saves billing progress for one item. Records start at index 2 and the scan stops at the
     * first empty slot, so records must stay contiguous. Layout: short item id, boolean promo
     * flag, then (only if the flag is set) byte musicOn, UTF promoPhone and UTF promoCode, then
     * byte sentCount, byte difficulty, int credit and UTF promoInfo, footer and caption.
     * loadRecord must read in exactly this order.
     */
    public final void saveRecord(String storeName, int itemId) {

        boolean isPro;
        if (!recordStore.isOpen(storeName)) {
            recordStore.open(storeName);
        }

        int count = 2;

        for (byte[] data = recordStore.getRecord(2); data != null; data = recordStore.getRecord(count)) {

            if (data != null) {

                ByteArrayInputStream byteArrayInputStream;
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(data));

                try {
                    short recordId;
                    if ((recordId = dataInputStream.readShort()) == itemId) {

                        // Tìm thấy bản ghi lưu
                        isPro = dataInputStream.readBoolean();

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream;
                        (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeShort(itemId);
                        dataOutputStream.writeBoolean(isPro);
                        if (isPro) {
                            dataInputStream.readByte();
                            dataOutputStream.writeByte(musicOn);
                            dataOutputStream.writeUTF(dataInputStream.readUTF());
                            dataOutputStream.writeUTF(dataInputStream.readUTF());
                        }
                        dataInputStream.readByte();
                        dataOutputStream.writeByte(sentCount);
                        dataOutputStream.writeByte(dataInputStream.readByte());
                        dataOutputStream.writeInt(dataInputStream.readInt());
                        dataOutputStream.writeUTF(dataInputStream.readUTF());
                        dataOutputStream.writeUTF(dataInputStream.readUTF());
                        dataOutputStream.writeUTF(dataInputStream.readUTF());
                        recordStore.setRecord(count, byteArrayOutputStream.toByteArray());
                        try {
                            dataInputStream.close();
                            dataOutputStream.close();
                        } catch (IOException iOException) {
                            iOException.printStackTrace();
                        }
                        return;
                    }
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }

                try {
                    dataInputStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }

            count++;
        }

        // No record for this item yet: append a new one
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeShort(itemId);
            if (hasPromo) {
                dataOutputStream.writeBoolean(true);
                dataOutputStream.writeByte(musicOn);
                dataOutputStream.writeUTF(promoPhone);
                dataOutputStream.writeUTF(promoCode);
            } else {
                dataOutputStream.writeBoolean(false);
            }
            dataOutputStream.writeByte(sentCount);
            dataOutputStream.writeByte(difficulty);
            dataOutputStream.writeInt(credit);
            dataOutputStream.writeUTF(promoInfo);
            dataOutputStream.writeUTF(footer);
            dataOutputStream.writeUTF(caption);
            recordStore.setRecord(count, byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        recordStore.close();

    }

    /**
     * Loads the saved billing state of itemId into the static fields and returns true on a match.
     * If nothing matches, the statics are left unchanged and false is returned.
     */
    public final boolean loadRecord(String storeName, int itemId) {
        boolean hasSaved;
        hasSaved = false;

        if (!recordStore.isOpen(storeName)) {
            recordStore.open(storeName);
        }

        int count = 2;

        for (byte[] data = recordStore.getRecord(2); data != null; data = recordStore.getRecord(count)) {

            if (data != null) {

                ByteArrayInputStream byteArrayInputStream;
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(data));

                try {
                    short recordId;

                    if ((recordId = dataInputStream.readShort()) == itemId) {

                        // Tìm thấy bản ghi lưu
                        hasPromo = dataInputStream.readBoolean();
                        if  (hasPromo) {
                            musicOn = dataInputStream.readByte();
                            promoPhone = dataInputStream.readUTF();
                            promoCode = dataInputStream.readUTF();
                        }
                        sentCount = dataInputStream.readByte();
                        difficulty = dataInputStream.readByte();
                        credit = dataInputStream.readInt();
                        promoInfo = dataInputStream.readUTF();
                        footer = dataInputStream.readUTF();
                        caption = dataInputStream.readUTF();
                        hasSaved = true;
                        try {
                            dataInputStream.close();
                        } catch (IOException iOException) {
                            iOException.printStackTrace();
                        }

                        break;
                    }
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }

                try {
                    dataInputStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }

            count++;
        }

        recordStore.close();
        return hasSaved;
    }

    /**
     * Removes the record of itemId from the store and closes the store.
     */
    public final void deleteRecord(String storeName, int itemId) {


        if (!recordStore.isOpen(storeName)) {
            recordStore.open(storeName);
        }

        int count = 2;
        for (byte[] data = recordStore.getRecord(2); data != null; data = recordStore.getRecord(count)) {


            ByteArrayInputStream byteArrayInputStream;
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(data));

            try {
                short recordId;

                if ((recordId = dataInputStream.readShort()) == itemId) {
                    int idx2 = count + 1;

                    // Shift the following records down one slot, then drop the last one
                    for (byte[] byte1 = recordStore.getRecord(idx2); byte1 != null; byte1 = recordStore.getRecord(idx2)) {
                        recordStore.setRecord(idx2 - 1, byte1);
                        idx2++;
                    }

                    recordStore.deleteRecord(idx2 - 1);
                    try {
                        dataInputStream.close();
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                    break;
                }
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

            try {
                dataInputStream.close();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

            count++;
        }

        recordStore.close();
    }

    /**
     * Builds the prompt text. A saved record for the item restores its earlier progress; otherwise
     * fresh billing details are fetched and the counters restart at zero.
     */
    public final String buildMessage(String itemName, int itemId, int cost) {
        StringBuffer stringBuffer = new StringBuffer();
        String host = null;
        String command = null;
        String port = null;
        String price = null;

        host = "581";
        command = "006";
        port = null;
        price = cost + "";

        String smsindex = "107";
        if (loadRecord(chargeTag, itemId)) {

        } else {

            String smsidx = null;
            // Maps index to a two-digit code: 0..3 become "01".."04" and 4 becomes "00". Any other
            // index leaves it null.
            switch (index) {
                case 0:
                    smsidx = "01";
                    break;
                case 1:
                    smsidx = "02";
                    break;
                case 2:
                    smsidx = "03";
                    break;
                case 3:
                    smsidx = "04";
                    break;
                case 4:
                    smsidx = "00";
                    break;
                default:
                    break;

            }

            SmsInfo smsinfo = smsService.getSmsInfo(host, command, smsidx, smsindex, price);
            promoPhone = smsinfo.promoPhone;
            // A promotion exists exactly when the fetched info has a promo phone number.
            if (promoPhone == null) {
                hasPromo = false;
            } else {
                hasPromo = true;
            }

            musicOn = 0;
            promoCode = smsinfo.promoCode;
            sentCount = 0;
            credit = smsinfo.credit;
            difficulty = (byte) smsinfo.smsCount;
            promoInfo = smsinfo.info;
            footer = smsinfo.footer;
            caption = smsinfo.caption;

        }

        String text;
        stringBuffer.append("SMS theo yêu cầu, bạn sẽ nhận được");
        stringBuffer.append(itemName);
        text = ", Thông tin học phí";
        stringBuffer.append(text);
        // Price per message, e.g. cost 6 with difficulty 3 shows 2 per message.
        stringBuffer.append(cost / difficulty);
        text = "Nhân dân tệ / tổng số";
        stringBuffer.append(text);
        stringBuffer.append(difficulty);
        text = "Điều ";
        stringBuffer.append(text);
        text = "Tổng số";
        stringBuffer.append(text + cost + "Triệu đồng, trừ chi phí truyền thông. Click vào \"nhu cầu\" bắt đầu tận hưởng những dịch vụ, trả lại không phải là khoản chiết khấu.");
        text = "Đt: 0900000000";
        stringBuffer.append(text);
        // Once a message has been sent, the first four characters of caption are replaced by the
        // welcome text.
        text = sentCount == 0 ? caption : "Chào mừng đến với" + caption.substring(4);
        stringBuffer.append(text + "\n");

        stringBuffer.append("Bạn đã gửi");
        // Messages sent so far include the free promo message, if there is one.
        stringBuffer.append(hasPromo ? (musicOn + sentCount) : sentCount);
        stringBuffer.append("SMS, cần gửi");
        // With a promotion, the free message is one more to send. For example, difficulty 2 with
        // nothing sent needs 3, and after the promo message (musicOn 1) it needs 2.
        stringBuffer.append(hasPromo ? (difficulty + 1 - sentCount - musicOn) : (difficulty - sentCount));
        stringBuffer.append("SMS");
        if (hasPromo) {
            stringBuffer.append(", " + "Đầu tiên miễn phí tin nhắn văn bản được sử dụng để nhận thông tin trò chơi miễn phí.");
        } else {
            stringBuffer.append("。");
        }
        stringBuffer.append("\n");
        return stringBuffer.toString();

    }

    /**
     * Phase 10 is turned into phase 2, state 42 with the hint reset. Pending messages are flushed
     * only while meterLevel is above 0.
     */
    public final void onTick() {

        if (phase == 10) {
            phase = 2;
            state = 42;
            hintShown = 0;
        }
        if (meterLevel > 0) {
            flushMessage();
        }
    }

    /**
     * Starts the game or menu track at a volume scaled from meterLevel, e.g. level 3 gives 99.
     * Level 0 or below plays nothing, and failures are ignored.
     */
    public final void playMusic() {
        try {
            if (meterLevel <= 0) {
                return;
            }

            if (inGame) {
                setPendingText("gameMusic");

            } else {
                setPendingText("menuMusic");
            }

            audioPlayer.setVolume(meterLevel * 33);

        } catch (Exception exception) {
        }

    }

    /**
     * Stops the animations and drops the cached resources of the game screen.
     */
    public final void releaseResources() {
        // The tile and gem layers are 6x6 grids. Tile actors are assumed to have an animation,
        // while gem actors may not.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                if (tiles[i][j] != null) {
                    tiles[i][j].anim.player.stop();
                    tiles[i][j] = null;
                }
                if (gemLayer[i][j] != null) {
                    if (gemLayer[i][j].anim != null) {
                        gemLayer[i][j].anim.player.stop();
                    }
                    gemLayer[i][j] = null;
                }
            }
        }
        if (cursor2 != null) {
            cursor2.anim.player.stop();
            cursor2 = null;
        }
        // Removes cached ids 318..326, nine entries.
        for (int k = 0; 318 + k < 327; k++) {
            resources.removeCached(318 + k);
        }
        // Removes cached ids 327..332, six entries.
        for (int k = 0; 327 + k < 333; k++) {
            resources.removeCached(327 + k);
        }
        if (background != null) {
            resources.removeCached(background.resourceId);
            background = null;
        }
        if (cascadeEffect != null) {
            cascadeEffect.player.stop();
            cascadeEffect = null;
        }
        if (messagePanel != null) {
            messagePanel.player.stop();
            messagePanel = null;
        }
        if (bgSprite != null) {
            resources.removeCached(bgSprite.resourceId);
            bgSprite = null;
        }
        if (frameSprite != null) {
            resources.removeCached(frameSprite.resourceId);
            frameSprite = null;
        }
        if (mainBackground != null) {
            resources.removeCached(mainBackground.resourceId);
            mainBackground = null;
        }
        if (frameBorder != null) {
            resources.removeCached(frameBorder.resourceId);
            frameBorder = null;
        }
        if (frameImage != null) {
            resources.removeCached(frameImage.resourceId);
            frameImage = null;
        }
        if (cursorSprite != null) {
            cursorSprite.player.stop();
            cursorSprite = null;
        }
        if (gemSprite != null) {
            gemSprite.player.stop();
            gemSprite = null;
        }

        resources.removeCached(346);
        resources.removeCached(347);
    }
}
