package javay.microedition.lcdui;

/**
 * The MIDlet base of the game; platformRequest and notifyDestroyed come from MIDlet.
 */
public abstract class MIDhack extends javax.microedition.midlet.MIDlet {
}
