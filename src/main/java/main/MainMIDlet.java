/*
 * The MIDlet stores itself in a static field so getInstance can hand it out. The first startApp
 * builds the game screen and its Input canvas, shows the canvas, and wires up the name form. Later
 * startApp calls bring the canvas back to the front if needed and resume music. They hold the
 * engine's monitor, as pauseApp does. showNameForm puts the name form on screen. Its OK command
 * passes the typed text to the engine, and both of its commands return to the canvas.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;
import unnamed.Input;

/**
 * 入口游戏midlet类 [单例]
 */
public class MainMIDlet extends MIDlet implements CommandListener {

    //--------------- 主类单例 ----------------
    private static MainMIDlet instance;

    private Form nameForm;

    /**
     * Returns whichever MIDlet was constructed last; it is null until the platform creates one.
     */
    public static final MainMIDlet getInstance(){
        return instance;
    }

    //--------------- 游戏图形界面 相关 ----------------
    public Input gameCanvas;
    public GameScreen engine;

    public MainMIDlet() {
        //-------单例模式-----------
        instance = this;

        nameForm = new Form("请输入你的名字");
    }

    public final void startApp() throws MIDletStateChangeException {
        //构造content、显示content，添加控制命令
        if (engine == null) {
            // A null engine marks the first start, so only the first startApp builds the screen
            // and appends the text field; a resume never appends it twice.
            engine = new GameScreen();
            gameCanvas = new Input(this, engine);
            //设置当前显示界面
            Display.getDisplay(this).setCurrent(gameCanvas);


            // nameField and the two commands are declared further down, but they are already set
            // here, since field and static initializers run before any method.
            nameForm.append(nameField);
            nameForm.addCommand(okCommand);
            nameForm.addCommand(backCommand);
            nameForm.setCommandListener(this);

        } else if (Display.getDisplay(this).getCurrent() != gameCanvas) {
            Display.getDisplay(this).setCurrent(gameCanvas);
            // Both resume branches restart music under the engine lock; this one also swaps the
            // canvas back in when another screen, such as the name form, was showing.
            synchronized (engine) {
                engine.playMusic();
            }
        } else {
            synchronized (engine) {
                engine.playMusic();
            }
        }
    }

    public final void pauseApp() {
        // Assumes startApp has already created engine.
        // Held as Input's tick holds it, so the pause page is not set in the middle of an update.
        synchronized (engine) {
            engine.pause();
        }
    }

    public final void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
    }

    public final void exitApp(){
        notifyDestroyed();
    }
    // ----------- 中央命令处理中心 -----------------

    private TextField nameField = new TextField("名字:", "xxxx", 4, TextField.ANY);

    //姓名表单中的 确定命令
    private static final Command okCommand = new Command("确定", Command.OK, 1);

    //退出名字表单
    private static final Command backCommand = new Command("返回", Command.CANCEL, 2);

    /**
     * 命令监听响应
     */
    public final void commandAction(Command c, Displayable d) {
        if(c == okCommand){
            // The field allows at most 4 characters, so the name passed on is 0 to 4 characters
            // long.
            engine.setPlayerName(nameField.getString());
            Display.getDisplay(this).setCurrent(gameCanvas);
        }else if(c==backCommand){
            Display.getDisplay(this).setCurrent(gameCanvas);
        }
    }

    public final void showNameForm() {
        // The form stays on screen until commandAction sees OK or Return.
        Display.getDisplay(this).setCurrent(nameForm);
    }
}
