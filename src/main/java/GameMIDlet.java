import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet主类
public class GameMIDlet extends MIDlet {

	// 构造函数：创建画布并设为当前显示
	public GameMIDlet() {
		
		// Builds the canvas and makes it current before startApp runs, so the static canvas field
		// is set for any later pauseApp call.
		Debug.print("Total Memory = " + (Runtime.getRuntime().totalMemory() / 1024) + "(K byte)");
		canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	// 实现MIDlet程序开始方法，参见父类MIDlet
	public final void startApp() {
		
		Debug.print("App Start Free Memory = " + (Runtime.getRuntime().freeMemory() / 1024) + "(K byte)");
	}

	// 实现MIDlet程序暂停方法，参见父类MIDlet
	public final void pauseApp() {
		// pauseApp uses the static canvas, which must already be set by the constructor; musicChoice is
		// set to 1 before music is stopped and released.
		canvas.musicChoice = 1;
		canvas.pauseMusic();
		canvas.releaseMusic();
	}

	// 实现MIDlet程序结束方法，参见父类MIDlet
	public final void destroyApp(boolean b) {

		Debug.print("App End Free Memory = " + (Runtime.getRuntime().freeMemory() / 1024) + "(K byte)");
		notifyDestroyed();
	}

	// 作用：用户退出游戏（实现方法：通知系统MIDlet已结束）
	public final void exitGame() {
		// Stops the canvas loop first, then clears the display, and only then reports destruction
		// to the system.
		GameCanvas.shutdown();
		Display.getDisplay(this).setCurrent(null);
		destroyApp(true);
	}
	
	// 客户画布
	public static GameCanvas canvas;
	
	// 程序运行状况标识
	public static boolean running = true;

}
