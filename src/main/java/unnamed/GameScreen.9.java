package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen holding digit-strip drawing helpers, a lazily created message box and int/string helpers
 * over one record store.
 */
public final class GameScreen extends Screen {

	public int state;

	public int comboCount;

	public int level;

	public int hintShown;

	private int bestScore2;

	public int counter;

	/**
	 * While this is 0, setPendingText only stores its text instead of showing it.
	 */
	public int meterLevel;

	private RecordStore recordStore2;

	public static short cheatCode = 0;

	public String pendingText;

	public MessageBox audioPlayer;

	// The image is a strip of ten digit glyphs; digits are laid out to the right of x.
	public final void drawNumberRightward(Graphics g, Image img, int value, int x, int y) {
		if ((value >= 0) && (value < 10))
			Resource.drawRegion(g, img, value * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		if ((value >= 10) && (value < 100)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if ((value >= 100) && (value < 1000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if ((value >= 1000) && (value < 10000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 1000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if ((value >= 10000) && (value < 100000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 4, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 10000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		if ((value >= 100000) && (value < 1000000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 5, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 4, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 10000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		}
		// Negative values drew nothing above and leave here as well. Only values of a million and
		// more reach the seven-slot block below.
		if (value < 1000000)
			return;
		Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 6, y, 0);
		Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 5, y, 0);
		Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 4, y, 0);
		Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 3, y, 0);
		Resource.drawRegion(g, img, value / 10000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
		Resource.drawRegion(g, img, value / 100000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
		Resource.drawRegion(g, img, value / 1000000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
	}

	// Same digit strip, but x is the position of the last digit and higher digits go to the left.
	public final void drawNumberLeftward(Graphics g, Image img, int value, int x, int y) {
		if ((value >= 0) && (value < 10))
			Resource.drawRegion(g, img, value * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		if ((value >= 10) && (value < 100)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
		}
		if ((value >= 100) && (value < 1000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
		}
		if ((value >= 1000) && (value < 10000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 1000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 3, y, 0);
		}
		if ((value >= 10000) && (value < 100000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 10000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 4, y, 0);
		}
		if ((value >= 100000) && (value < 1000000)) {
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 3, y, 0);
			Resource.drawRegion(g, img, value / 10000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 4, y, 0);
			Resource.drawRegion(g, img, value / 100000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 5, y, 0);
		}
		if (value < 1000000)
			return;
		Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
		Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10, y, 0);
		Resource.drawRegion(g, img, value / 100 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 2, y, 0);
		Resource.drawRegion(g, img, value / 1000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 3, y, 0);
		Resource.drawRegion(g, img, value / 10000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 4, y, 0);
		Resource.drawRegion(g, img, value / 100000 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 5, y, 0);
		Resource.drawRegion(g, img, value / 1000000 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x - img.getWidth() / 10 * 6, y, 0);
	}

	// The image holds two rows of eleven glyphs; the eleventh is drawn as a prefix, and flag picks the row.
	public final void drawNumberRow(Graphics g, Image img, int value, int x, int y, boolean flag) {
		if (flag) {
			Resource.drawRegion(g, img, 10 * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x - img.getWidth() / 11, y, 0);
			if (value < 10) {
				Resource.drawRegion(g, img, 0, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x, y, 0);
				Resource.drawRegion(g, img, value * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x + img.getWidth() / 11, y, 0);
			} else if ((value >= 10) && (value < 100)) {
				Resource.drawRegion(g, img, value % 10 * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x + img.getWidth() / 11, y, 0);
				Resource.drawRegion(g, img, value / 10 * img.getWidth() / 11, 0, img.getWidth() / 11, img.getHeight() / 2, 0, x, y, 0);
			}
		} else {
			Resource.drawRegion(g, img, 10 * img.getWidth() / 11, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x - img.getWidth() / 11, y, 0);
			if (value < 10) {
				Resource.drawRegion(g, img, 0, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x, y, 0);
				Resource.drawRegion(g, img, value * img.getWidth() / 11, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x + img.getWidth() / 11, y, 0);
			} else if ((value >= 10) && (value < 100)) {
				Resource.drawRegion(g, img, value % 10 * img.getWidth() / 11, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x + img.getWidth() / 11, y, 0);
				Resource.drawRegion(g, img, value / 10 * img.getWidth() / 11, img.getHeight() / 2, img.getWidth() / 11, img.getHeight() / 2, 0, x, y, 0);
			}
		}
	}

	// Draws the value as three digits, padded with leading zeros.
	public final void drawPaddedNumber(Graphics g, Image img, int value, int x, int y) {
		if ((value >= 0) && (value < 10)) {
			Resource.drawRegion(g, img, 0, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, 0, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
			Resource.drawRegion(g, img, value * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
		}
		if ((value >= 10) && (value < 100)) {
			Resource.drawRegion(g, img, 0, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
			Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
			Resource.drawRegion(g, img, value / 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
		}
		// From here on the value has three or more digits, so no zero padding is needed.
		if (value < 100)
			return;
		Resource.drawRegion(g, img, value % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10 * 2, y, 0);
		Resource.drawRegion(g, img, value / 10 % 10 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x + img.getWidth() / 10, y, 0);
		Resource.drawRegion(g, img, value / 100 * img.getWidth() / 10, 0, img.getWidth() / 10, img.getHeight(), 0, x, y, 0);
	}

	/**
	 * The box is created on first use and cleared before the new text is set, so no earlier text
	 * stays alongside it.
	 */
	public final void showMessage(String text, int duration) {
		if (audioPlayer == null)
			audioPlayer = new MessageBox();
		audioPlayer.clear();
		audioPlayer.setText(0, text, duration);
		audioPlayer.show();
	}

	/**
	 * When meterLevel is 0 the text is only kept, and null also clears what was kept. Otherwise
	 * non-null text is shown at once with duration -1, and null is ignored.
	 */
	public final void setPendingText(String text) {
		if (meterLevel == 0) {
			pendingText = text;
			return;
		}
		if (text == null)
			return;
		showMessage(text, -1);
	}

	/**
	 * Only clears the box when text is pending. pendingText itself is left set.
	 */
	public final void flushMessage() {
		if (pendingText == null)
			return;
		audioPlayer.clear();
	}

	/**
	 * Stores a one-byte record and returns its id. 0 means the add failed, since record store ids
	 * start at 1.
	 */
	public final int addEmptyRecord() {
		byte[] data = { 0 };
		int id = 0;
		try {
			id = recordStore2.addRecord(data, 0, data.length);
		} catch (Exception e) {
			id = 0;
		}
		return id;
	}

	/**
	 * Replaces the record's contents with the four-byte big-endian int. Errors are printed and not
	 * passed on, so the caller cannot tell whether the write happened.
	 */
	public final void writeRecordInt(int id, int value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(value);
			dos.flush();
			byte[] data = bos.toByteArray();
			recordStore2.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns 0 on any failure, so a failure reads the same as a stored 0. A record from
	 * addEmptyRecord holds one byte, which readInt cannot fill, so it also yields 0.
	 */
	public final int readRecordInt(int id) {
		try {
			byte[] data = recordStore2.getRecord(id);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			return dis.readInt();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return 0;
	}

	/**
	 * writeUTF stores a two-byte length followed by modified UTF-8. Text that encodes to more than
	 * 65535 bytes, or null text, throws and is caught by the outer handler, and then nothing is
	 * written.
	 */
	public final void writeRecordString(int id, String text) {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeUTF(text);
			byte[] data = bos.toByteArray();
			// The inner catch lets a failed setRecord still reach the stream closes below.
			try {
				recordStore2.setRecord(id, data, 0, data.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bos.close();
			dos.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns null when the record is missing, cannot be read, or does not start with a valid
	 * writeUTF length. A fresh one-byte record from addEmptyRecord is too short and gives null.
	 */
	public final String readRecordString(int id) {
		String value = null;
		try {
			byte[] data = recordStore2.getRecord(id);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			value = dis.readUTF();
			bis.close();
			dis.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return value;
	}

}
