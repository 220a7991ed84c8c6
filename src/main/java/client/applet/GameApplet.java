/*
 * An AWT applet that runs a fixed-rate game loop on its own thread and gathers mouse, wheel,
 * keyboard, focus and window events into fields the loop reads. loadWorld sizes the canvas,
 * creates the screen image and starts run. run calls setup once; then, on each pass, it measures
 * the last ten passes to decide how long to sleep and how many tick calls to make, followed by
 * postFrame. Input handlers convert event coordinates to canvas space (frame insets first, then
 * the centring shift from getOffset), record presses for the loop to snapshot before each tick,
 * and push translated key codes into a 128-slot ring buffer that readKey drains. start, stop and
 * destroy reach the loop only through runState, and shutdown runs cleanup and then exits the JVM.
 */
package client.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import unnamed.AudioPlayer;
import unnamed.BuildInfo;
import unnamed.CursorData;
import unnamed.ImageData;
import unnamed.ImageLoader;
import unnamed.InputHandler;
import unnamed.NoOpHelper;
import unnamed.Slider;
import unnamed.ViewScroller;

public class GameApplet extends Applet
        implements Runnable, MouseListener, MouseWheelListener, MouseMotionListener, KeyListener, FocusListener,
        WindowListener {
    private static final long serialVersionUID = 1L;
    /**
     * Zero selects the fixed layout in getOffset, inButtonArea and the mouse handlers; any other
     * value allows chat-area dragging and turns off centring once logged in.
     */
    public static int layoutMode;
    /**
     * Set to 765 by the static initialiser; getOffset uses it as the content width to centre.
     */
    public static int frameWidth;
    /**
     * Set to 503 by the static initialiser; inButtonArea measures its hit band upward from this
     * height.
     */
    public static int frameHeight;
	/**
	 * Set to 1 by the constructor and read here only by the debug dump in run.
	 */
	int logLevel;
	/**
	 * Logic ticks per second, estimated by run as 1000 * ratio / (frameDelay * 256); with ratio
	 * 256 and frameDelay 20 this gives 50.
	 */
	int speed;
	/**
	 * One-shot request: run prints a single timing dump and then clears this flag.
	 */
	boolean debugEnabled;
	/**
	 * Off-screen image that loadWorld creates at canvas size.
	 */
	ImageData screenImage;
	/**
	 * Window that openWindow creates when drawing does not go to the applet itself; while it is
	 * set, getCanvas returns it and event coordinates are shifted by its insets.
	 */
	GameFrame frame;
    /**
     * Set by loadWorld before the loop thread starts.
     */
    public boolean loading;
	/**
	 * Reset to zero by each mouse and key handler.
	 */
	int idleTime;
	/**
	 * Button held right now: 1 for left, 2 for right, 0 after release; unlike pendingButton, the
	 * loop does not clear it on each tick.
	 */
	int mouseButton;
	/**
	 * Per-tick snapshot of pendingButton, clickX, clickY and pressTime, taken by run just before
	 * each tick so that tick sees one consistent press even if the event thread records another in
	 * the meantime.
	 */
	int savedButton;
	int savedClickX;
	int savedClickY;
	long savedPressTime;
	/**
	 * getOffset reuses this object on every call, so a caller that keeps the returned Dimension
	 * will see it change on the next call.
	 */
	private Dimension offset = new Dimension(0, 0);
	/**
	 * Loop control: 0 runs the loop, a positive value counts passes down to shutdown (set by
	 * stop), -1 asks for shutdown (set by destroy), and -2 means shutdown has begun.
	 */
	private int runState;
	/**
	 * Target milliseconds per loop pass; setFrameRate sets it to 1000 / rate.
	 */
	private int frameDelay = 20;

    /**
     * Chooses the drawing surface and prepares it. When Game.embedded is set, any existing
     * GameFrame is disposed and, unless undecorated is requested, the applet itself becomes the
     * surface. Otherwise a new GameFrame of the given size is built and becomes the canvas. The
     * requested size is stored in canvasWidth and canvasHeight, which drawProgress centres on.
     */
    public void openWindow(boolean fullScreen, int width, int height, boolean resizable, boolean undecorated) {

		super.paint(this.getGraphics());
		// Despite its name, hasFrame being true means no separate GameFrame is made and drawing
		// goes to the applet.
		boolean hasFrame = Game.embedded;
		if (hasFrame) {
			if (frame != null) {
				frame.dispose();
			}
			frame = null;
		}

		// An undecorated request forces a GameFrame to be created even when embedded.
		if (undecorated) {
			hasFrame = false;
		}

		this.canvasWidth = width;
		this.canvasHeight = height;

		// Disposes a window left over from an earlier call before it is replaced; in the embedded
		// case frame is already null at this point.
		if (frame != null)
			frame.dispose();
		
		if (!hasFrame) {
			frame = new GameFrame(this, width, height, fullScreen, resizable);
			frame.addWindowListener(this);
		}
		// The Graphics of whichever surface was chosen becomes the one that drawProgress and paint
		// draw into.
		graphics = (hasFrame ? this : frame).getGraphics();

        // Listeners are added only when the canvas has no mouse listeners yet, so repeated calls
        // on the same surface do not register this applet twice and deliver each event twice.
        if (getCanvas().getMouseListeners().length == 0) {
			getCanvas().addMouseWheelListener(this);
			getCanvas().addMouseListener(this);
			getCanvas().addMouseMotionListener(this);
			getCanvas().addKeyListener(this);
			getCanvas().addFocusListener(this);
		}
	}

    /**
     * Allocates the ten-slot timing ring plus the 128-entry key-state and key-queue arrays; the
     * size 128 matches the & 127 wrap used by keyPressed and readKey.
     */
    GameApplet() {
        this.logLevel = 1;
        this.frameTimes = new long[10];
        this.debugEnabled = false;
        this.needsRedraw = true;
        this.focused = true;
        this.keyDown = new int[128];
        this.keyQueue = new int[128];
    }

    /**
     * Prepares the surface and starts the loop; note that height comes first in the parameter
     * list. The Graphics is taken from getCanvas, so openWindow should already have chosen the
     * surface. The new thread runs run at minimum priority.
     */
    final void loadWorld(int height, int width) {
        this.loading = true;
        this.canvasWidth = width;
        this.canvasHeight = height;
        this.graphics = this.getCanvas().getGraphics();
        this.screenImage = ImageLoader.create(this.canvasWidth, this.canvasHeight);
        this.startThread(this, Thread.MIN_PRIORITY);
    }

    /**
     * Returns the shift that centres content horizontally inside a wider applet. It applies only
     * when embedded and either the fixed layout is active or nobody is logged in. The width
     * centred is 765 before login in mode 0, and frameWidth otherwise. For example, an applet 1000
     * pixels wide centring 765 gives 500 - 382 = 118. In every other case the offset is zero.
     */
    public Dimension getOffset() {
		int currentMode = getMode();

		if (Game.embedded && (layoutMode == 0 || !Game.instance.loggedIn)) {
			int width = (!Game.instance.loggedIn) ? (currentMode == 0 ? 765 : frameWidth) : frameWidth;
			offset.setSize(getWidth() / 2 - width / 2, 0);
			return offset;
		} else {
			offset.setSize(0, 0);
			return offset;
		}
	}

	/**
	 * Ring of the last ten pass start times; run compares the current time with the slot it is
	 * about to overwrite, which holds the time from ten passes ago.
	 */
	private final long[] frameTimes;

    /**
     * Read index into keyQueue; when it equals writePos the queue is empty.
     */
    private int readPos;
    private int writePos;
    /**
     * Cursor id last applied by setCursorIcon, used to skip reloading the same cursor.
     */
    private int cursorId;

    /**
     * Body of the loop thread. It registers input listeners, shows the first progress bar and
     * calls setup, then repeats timing, sleeping, ticking and postFrame until runState says to
     * stop.
     */
    @Override
    public void run() {
        this.setBackground(Color.black);
        // flag is zero whenever getMode is non-zero; each loop in this method that tests it, the
        // main loop included, stops after its first pass in that case.
        int flag = getLoopGuard();
        // Listeners go to getCanvas, so the GameFrame receives them when openWindow has created
        // one.
        this.getCanvas().addMouseListener(this);
        this.getCanvas().addMouseMotionListener(this);
        this.getCanvas().addMouseWheelListener(this);
        this.getCanvas().addKeyListener(this);


        this.getCanvas().addFocusListener(this);

        // Window events let windowClosing send a closed frame to destroy.
        if (this.frame != null) {
            this.frame.addWindowListener(this);
        }

        // Draws an empty bar (0 percent) before setup begins.
        this.drawProgress(0, this.decodeString(13587, -14050));
        this.setup();
        int frameIndex = 0;
        // ratio is the logic scale in 1/256 units, where 256 means one tick per pass; sleepTime is
        // in milliseconds.
        int ratio = 256;
        int sleepTime = 1;
        int interruptCount = 0;
        int accumulator = 0;

        // Seeding every slot with the current time makes the first ten passes measure from loop
        // start rather than from zero.
        for (int i = 0; i < 10; ++i) {
            this.frameTimes[i] = System.currentTimeMillis();
            if (flag == 0)
                break;
        }

        while (this.runState >= 0) {
            // A positive runState is stop's countdown: each pass subtracts one, and the pass that
            // reaches zero shuts down.
            if (this.runState > 0) {
                --this.runState;
                if (this.runState == 0) {
                    this.shutdown();
                    return;
                }
            }

            // Defaults for this pass: ratio 300, so a fast pass is clamped to 256 below, and a
            // sleep of one millisecond, which means no sleep.
            int previousRatio = ratio;
            int previousSleep = sleepTime;
            ratio = 300;
            sleepTime = 1;
            long now = System.currentTimeMillis();
            // A slot still at zero reuses the previous pass's ratio and sleep, and measures only
            // when flag is zero.
            if (this.frameTimes[frameIndex] == 0L) {
                ratio = previousRatio;
                sleepTime = previousSleep;
                if (flag == 0 && now > this.frameTimes[frameIndex]) {
                    ratio = (int) ((2560 * this.frameDelay) / (now - this.frameTimes[frameIndex]));
                }
            } else if (now > this.frameTimes[frameIndex]) {
                // ratio = 2560 * frameDelay / time for ten passes: with frameDelay 20, ten passes
                // in 200 ms give 256, in 400 ms give 128, and in 150 ms give 341.
                ratio = (int) ((2560 * this.frameDelay) / (now - this.frameTimes[frameIndex]));
            }

            // A floor of 25 limits catch-up to at most 11 ticks per pass, however slow the loop
            // runs.
            if (ratio < 25) {
                ratio = 25;
            }

            // Running faster than target: ratio is held at 256 and the pass sleeps off the
            // surplus; at 150 ms for ten passes, sleepTime = 20 - 150 / 10 = 5.
            if (ratio > 256) {
                ratio = 256;
                sleepTime = (int) (this.frameDelay - (now - this.frameTimes[frameIndex]) / 10L);
            }

            // When the stored time is not earlier than now, the sleep computed above exceeds
            // frameDelay; this caps it to one pass's budget.
            if (sleepTime > this.frameDelay) {
                sleepTime = this.frameDelay;
            }

            // Records this pass's start and advances the ring, so the next pass reads the slot
            // written ten passes earlier.
            this.frameTimes[frameIndex] = now;
            frameIndex = (frameIndex + 1) % 10;
            // Moving every stored time forward by the sleep removes the sleep from later elapsed
            // measurements, so ratio reflects working time rather than idle time.
            if (sleepTime > 1) {
                for (int i = 0; i < 10; ++i) {
                    if (this.frameTimes[i] != 0L) {
                        this.frameTimes[i] += sleepTime;
                    }

                    if (flag == 0)
                        break;
                }
            }

            try {
                if (sleepTime > 1) {
                    Thread.sleep(sleepTime);
                }
            } catch (InterruptedException e) {
                ++interruptCount;
            }

            // Calls tick until accumulator reaches 256: ratio 256 gives one tick per pass and 128
            // gives two, so logic keeps pace when passes run slow. Because accumulator is below
            // 256 on entry, at least one tick runs per pass.
            while (accumulator < 256) {
                // Hands the latest press to tick as a snapshot, then clears pendingButton so only
                // one tick sees that press.
                this.savedButton = this.pendingButton;
                this.savedClickX = this.clickX;
                this.savedClickY = this.clickY;
                this.savedPressTime = this.pressTime;
                this.pendingButton = 0;
                this.tick();
                // Drops any keys that tick left unread in keyQueue, so keys do not carry over to
                // the next tick.
                this.readPos = this.writePos;
                accumulator += ratio;
                if (flag == 0)
                    break;
            }

            // Keeps only the remainder below 256, so part of a tick carries into the next pass;
            // for example 25 * 11 = 275 leaves 19.
            accumulator &= 255;
            // The memory check sits inside the frameDelay guard, so speed's division by frameDelay
            // * 256 runs only with a positive delay; used memory is measured in kilobytes against
            // 300000.
            if (this.frameDelay > 0) {
                this.speed = 1000 * ratio / (this.frameDelay * 256);
                Runtime runtime = Runtime.getRuntime();
                int usedMemory = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
                if (usedMemory > 300000) {
                    NoOpHelper.releaseMemory();
                }
            }

            // postFrame runs once per pass, after all of that pass's ticks.
            this.postFrame();
            if (this.debugEnabled) {
                System.out.println(this.decodeString(13588, 1955) + now);

                for (int i = 0; i < 10; ++i) {
                    // Lists the stored times newest first: with frameIndex 0 and i 0 the slot is
                    // 19 % 10 = 9, the one just written; the +20 keeps the operand non-negative.
                    int slot = (frameIndex - i - 1 + 20) % 10;
                    System.out.println(
                            this.decodeString(13599, 14181) + slot + "" + this.frameTimes[slot]);
                    if (flag == 0)
                        break;
                }

                System.out.println(this.decodeString(13580, 25744) + this.speed
                        + this.decodeString(13593, 19359) + ratio + this.decodeString(13595, -12573) + accumulator);
                System.out.println(this.decodeString(13596, 8166) + sleepTime + this.decodeString(13592, -15613)
                        + this.frameDelay + this.decodeString(13590, 19557) + this.logLevel);
                System.out.println(this.decodeString(13591, -1925) + interruptCount + this.decodeString(13578, 22122)
                        + frameIndex);
                // Clearing the flag makes the dump one-shot and resets the interrupt count.
                this.debugEnabled = false;
                interruptCount = 0;
            }

            if (flag == 0)
                break;
        }

        // destroy's request is honoured here when the loop exits within destroy's five-second
        // wait; the -2 that shutdown sets then stops destroy from running it a second time.
        if (this.runState == -1) {
            this.shutdown();
        }

    }

    /**
     * Sets runState to -2 first, so neither run nor destroy starts a second shutdown. It then
     * calls cleanup, pauses half a second and exits the JVM. Failures of the sleep or of
     * System.exit, such as a SecurityException from a restricting security manager, are swallowed.
     */
    private void shutdown() {
        this.runState = -2;
        this.cleanup();

        try {
            Thread.sleep(500L);
        } catch (Exception e) {
        }

        try {
            System.exit(0);
        } catch (Throwable e) {
        }

    }

    /**
     * Converts frames per second to a per-pass delay in whole milliseconds: 50 gives 20 and 60
     * gives 16. A rate of zero throws ArithmeticException, and any rate above 1000 yields a delay
     * of 0.
     */
    final void setFrameRate(int rate) {
        this.frameDelay = 1000 / rate;
    }

    /**
     * Resumes a stopped loop by cancelling stop's countdown; it has no effect once destroy or
     * shutdown has set a negative state.
     */
    @Override
    public final void start() {
        if (this.runState >= 0) {
            this.runState = 0;
        }
    }

    /**
     * Schedules shutdown about four seconds of passes ahead rather than stopping at once, so a
     * prompt start can cancel it; with frameDelay 20 the countdown is 200 passes.
     */
    @Override
    public final void stop() {
        if (this.runState >= 0) {
            this.runState = 4000 / this.frameDelay;
        }
    }

    /**
     * Asks the loop to shut down, then waits five seconds on the calling thread. If the loop has
     * not taken over the shutdown by then (runState still -1), this method runs shutdown itself.
     */
    @Override
    public final void destroy() {
        try {
            this.runState = -1;
            try {
                Thread.sleep(5000L);
            } catch (Exception e) {
            }

            if (this.runState == -1) {
                this.shutdown();
            }
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Sends the wheel first to interface scrolling through handleWheel, then to the two
     * ViewScroller view handlers with the same rotation, which is negative away from the user and
     * positive toward.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        int rotation = e.getWheelRotation();
        handleWheel(e);
        ViewScroller.scrollWheelView(this, rotation);
        ViewScroller.autoScroll(this, rotation);
    }  

    /**
     * Forwards the rotation to ViewScroller when an interface is hovered, and again when one is
     * open, so both calls can run for one event; the position and size arguments are passed as
     * zero.
     */
    public void handleWheel(MouseWheelEvent e) {
        int rotation = e.getWheelRotation();
        int width = 0;
        int height = 0;
        int childX = 0;
        int childY = 0;
        int x = 0;
        int y = 0;
        int scrollPosition = 0;

        if (Game.hoveredInterfaceId != -1) {
            ViewScroller.handleHoverWheel(this, x, y, scrollPosition, childX, childY, width, height, rotation);
        }
        if (Game.openInterfaceId != -1) {
            ViewScroller.handleWheelDrag(this, x, y, scrollPosition, childX, childY, width, height, rotation);
        }
    }

    /**
     * AWT repaint entry point: adopts the supplied Graphics only when none is held yet, then
     * forces a full render.
     */
    @Override
    public final void paint(Graphics g) {
        if (this.graphics == null) {
            this.graphics = g;
        }
        this.needsRedraw = true;
        this.render();
    }

    /**
     * Overridden so that AWT's default update, which clears the area before painting, is bypassed
     * and render draws directly.
     */
    @Override
    public final void update(Graphics g) {
        if (this.graphics == null) {
            this.graphics = g;
        }

        this.needsRedraw = true;
        this.render();
    }

	/**
	 * Hit test for a 13 by 16 pixel handle at x 242..254. Its bottom edge sits 160 pixels above
	 * frameHeight, and outside layout mode 0 it is raised further by Game.chatOffset. With
	 * frameHeight 503 in layout 0, y must be in 328..343.
	 */
	protected boolean inButtonArea(int x, int y) {
		if( x >= 242 && x <= 254 && y <= frameHeight - 160 - (layoutMode ==  0 ? 0 :  Game.chatOffset) && y >= frameHeight - 160 - (layoutMode ==  0 ? 0 :Game.chatOffset) - 15) {
			return true;
		} else {
			return false;
		}
	}

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    @Override
    @SuppressWarnings("unused")
    public final void mousePressed(MouseEvent e) {
        int currentMode = getMode();
        int x = e.getX();
        int y = e.getY();
        int button = e.getButton();

        // Frame insets are subtracted so that 0,0 is the top-left of the drawable area, not of the
        // window border.
        if (this.frame != null) {
            Insets dim = this.frame.getInsets();
            x -= dim.left;
            y -= dim.top;
        }

        // Uses the same condition as getOffset, so coordinates are shifted only when the centring
        // offset can be non-zero.
        if (Game.embedded && (layoutMode == 0 || !Game.instance.loggedIn)) {
            Dimension dim = this.getOffset();
            x -= dim.width;
            y -= dim.height;
        }

        // A middle press only starts a view drag; it leaves clickX, clickY, pendingButton and
        // idleTime untouched.
        if (SwingUtilities.isMiddleMouseButton(e)) {
	        this.middleDown = true;
	        this.dragStartX = x;
	        this.dragStartY = y;
	        return;
        }

        this.idleTime = 0;
        this.clickX = x;
        this.clickY = y;
        this.pressTime = System.currentTimeMillis();

        // pendingButton is the one-tick flag that run consumes; mouseButton stays set until
        // release.
        boolean rightPressed = SwingUtilities.isRightMouseButton(e);
        if (rightPressed) {
			this.pendingButton = 2;
			this.mouseButton = 2;
        }

        // In mode 0, a right press skips the left-button test.
        if (!rightPressed || currentMode != 0) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                this.pendingButton = 1;
                this.mouseButton = 1;
            }
        }
        
		// A press on the chat handle in a non-fixed layout starts the drag that mouseDragged turns
		// into chatOffset changes; clickX and clickY already hold the translated position here.
		if(inButtonArea(clickX, clickY) && layoutMode != 0) {
			dragging = true;
		}
		
        // Slider.refreshWidgets receives the same translated point.
        Slider.refreshWidgets(x, y);
    }

	/**
	 * True from a press on the inButtonArea handle until release or exit.
	 */
	protected boolean dragging;
	/**
	 * Translated position of the last press that was not a middle press.
	 */
	protected int clickX;
	protected int clickY;

    @Override
    public final void mouseReleased(MouseEvent event) {
        // Ends every kind of drag and clears the held button. pendingButton is left for the loop,
        // so a quick press and release is still seen by one tick.
        this.idleTime = 0;
        this.mouseButton = 0;
        this.dragging = false;
        middleDown = false;
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        // Moves the pointer off-canvas with -1 coordinates and cancels a chat drag.
        this.idleTime = 0;
        this.mouseX = -1;
        this.mouseY = -1;
        this.dragging = false;
    }
	/**
	 * Tracks Shift through keyPressed and keyReleased, separately from Game.shiftPressed.
	 */
	public boolean shiftDown;
    
	/**
	 * Set by a middle press and cleared on release; while set, mouseDragged reports movement to
	 * onDrag.
	 */
	public boolean middleDown;

	/**
	 * Last point of a middle drag; mouseDragged moves it after each report, so the deltas are
	 * incremental.
	 */
	public int dragStartX, dragStartY;

    @Override
    public final void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        
        // Drags get the same inset and centring translation as presses before going to one of two
        // consumers.
        if (this.frame != null) {
            Insets insets = this.frame.getInsets();
            x -= insets.left;
            y -= insets.top;
        }

        if (Game.embedded && (layoutMode == 0 || !Game.instance.loggedIn)) {
            Dimension dim = this.getOffset();
            x -= dim.width;
            y -= dim.height;
        }

        // Middle drag: dx is start minus current x, and dy is current minus start y, so moving
        // from 100,100 to 110,90 calls onDrag(-10, -10).
        if (middleDown) {
	        onDrag(dragStartX - x, -(dragStartY - y));
	        dragStartX = x;
	        dragStartY = y;
	        return;
        }
        
        this.idleTime = 0;
        
        // Chat drag: mouseY still holds the previous position here, so deltaY is the step since
        // the last event. Dragging up 20 pixels raises chatOffset by 20, kept within 0..200.
        if (dragging && layoutMode != 0) {
        	int deltaY = y - mouseY;
			Game.chatOffset += -deltaY;
					if (Game.chatOffset <= 0) {
						Game.chatOffset = 0;
					}
					if (Game.chatOffset > 200) {
						Game.chatOffset = 200;
					}
        }
		
		// Stored after the chat step, so the next event measures from this point.
		this.mouseX = x;
		this.mouseY = y;
		Slider.refreshWidgets(x, y);
   
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        // Moves only update the pointer position; they set no button state.
        int x = e.getX();
        int y = e.getY();
        if (this.frame != null) {
            Insets dim = this.frame.getInsets();
            x -= dim.left;
            y -= dim.top;
        }

        if (Game.embedded && (layoutMode == 0 || !Game.instance.loggedIn)) {
            Dimension dim = this.getOffset();
            x -= dim.width;
            y -= dim.height;
        }

        this.idleTime = 0;
        this.mouseX = x;
        this.mouseY = y;
    }

	/**
	 * Receives middle-drag steps from mouseDragged; it does nothing in this class.
	 */
	void onDrag(int dx, int dy) {
	}

    @Override
    public final void keyTyped(KeyEvent event) {
    }

	/**
	 * Lets keys 1 to 5 press a button on the selected interface when no dialog, prompt or input
	 * box is active. It writes opcode 185 and the button id to Game's out buffer and returns true,
	 * which ends keyPressed. In mode 0, each listed interface id maps to a block of five ids
	 * starting two above it: selected 2459 with key 3 gives 2461 + 2 = 2463. Other keys, unlisted
	 * interfaces or a blocked state return false.
	 */
	public boolean handleNumberKey(int keyCode) {
		int currentMode = getMode();

		// Keys 1-5 send a button action for the selected interface
		if (Game.getInstance().selectedInterfaceId != -1 &&
				!Game.getInstance().inputDialogOpen && Game.getInstance().inputDialogState == 0 &&
				!Game.getInstance().messagePromptOpen && !Game.getInstance().inputBox.active) {
			int buttonId = -1;
			if (keyCode >= KeyEvent.VK_1 && keyCode <= KeyEvent.VK_5) {
				switch (Game.getInstance().selectedInterfaceId) {
					case 2459:
						buttonId = 2461 + (keyCode - KeyEvent.VK_1);
						if (currentMode == 0) {
							break;
						}
					case 2469:
						buttonId = 2471 + (keyCode - KeyEvent.VK_1);
						if (currentMode == 0) {
							break;
						}
					case 2480:
						buttonId = 2482 + (keyCode - KeyEvent.VK_1);
						if (currentMode == 0) {
							break;
						}
					case 2492:
						buttonId = 2494 + (keyCode - KeyEvent.VK_1);
						break;
					default:
						break;
				}
				// buttonId stays -1 for an unlisted interface, so nothing is sent.
				if (buttonId != -1) {
					Game.getInstance().outBuffer.writeOpcode(185);
					Game.getInstance().outBuffer.writeValue(buttonId);
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Handles a press in this order: Shift state, number-key buttons and the Shift+F-key dialogs.
     * Then either the Ctrl/Alt shortcut path runs, or the developer shortcut, Escape, InputHandler
     * and finally translation into keyDown and keyQueue.
     */
    @Override
    public final void keyPressed(KeyEvent keyEvent) {
        this.idleTime = 0;
        int keyCode = keyEvent.getKeyCode();
        int keyChar = keyEvent.getKeyChar();
        // Game.shiftPressed is set before the other checks, so Shift combinations later in this
        // method see it.
        if (keyCode == KeyEvent.VK_SHIFT) {
            Game.shiftPressed = true;
        }

        if (this.handleNumberKey(keyCode)) {
            return;
        }

        // The Shift+F11, F9 and F12 dialogs are only for logged-out sessions; when logged in the
        // method returns, so the key is not queued either.
        if (Game.shiftPressed && keyCode == KeyEvent.VK_F11) {
            if (Game.getInstance().loggedIn) {
                return;
            }
            JTextArea area = new JTextArea(this.decodeString(13584, -17846) + Game.getCoordinates().getX()
                    + this.decodeString(13597, 26614) + Game.getCoordinates().getY());
            area.setEditable(true);
            // showMessageDialog blocks this event thread until the dialog is closed.
            JOptionPane.showMessageDialog(null, area, this.decodeString(13581, 15684), JOptionPane.ERROR_MESSAGE);
        }

        if (Game.shiftPressed && keyCode == KeyEvent.VK_F9) {
            if (Game.getInstance().loggedIn) {
                return;
            }
            Game.addMessage(new ChatMessage(0, MessageType.NORMAL, 39524, this.decodeString(13576, -9397), 0));
            JTextArea area = new JTextArea(this.decodeString(13598, 30051));
            area.setEditable(true);
            JOptionPane.showMessageDialog(null, area, this.decodeString(13586, 31696), JOptionPane.INFORMATION_MESSAGE);
        }

        if (Game.shiftPressed && keyCode == KeyEvent.VK_F12) {
            if (Game.getInstance().loggedIn) {
                return;
            }

            try {
                String systemInfo = SystemInfo.describe(false);
                JTextArea area = new JTextArea(this.decodeString(13585, 18835) + systemInfo
                        + this.decodeString(13577, -30617) + BuildInfo.getVersion());
                area.setEditable(true);
                JOptionPane.showMessageDialog(null, area, this.decodeString(13594, 15997), JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without Ctrl or Alt the key goes down the normal path; with either, only
        // Game.instance.handleShortcutKey sees it.
        if (!keyEvent.isControlDown() && !keyEvent.isAltDown()) {

            // Developer shortcut, which needs login, Shift and developerMode and is skipped while
            // AudioPlayer is active.
            if(Game.getInstance().loggedIn &&
                    Game.shiftPressed && Game.developerMode && keyCode == 'T' && !AudioPlayer.isActive()) {
				 	Game.getInstance().startTimer(20000);
                    return;
                }

                // Escape closes interfaces when one is open or audio is active, and only while
                // InputHandler.enabled is set.
                if (keyCode == KeyEvent.VK_ESCAPE && (Game.openInterfaceId != -1 || AudioPlayer.isActive())
                        && InputHandler.enabled) {
                    // For interface 5292, the first config value and the message prompt flag are
                    // reset before closing.
                    if (Game.openInterfaceId == 5292 && Game.instance.configValues[0] == 1) {
                        Game.instance.configValues[0] = 0;
                        Game.instance.messagePromptOpen = false;
                    }

                    Game.instance.closeInterfaces();
                    return;
				}

                // Keys that InputHandler consumes go no further.
                if (InputHandler.handleKey(keyCode)) {
                    return;
                } else {
                    if (keyCode == KeyEvent.VK_SHIFT) {
                        this.shiftDown = true;
                    }

                    // Control characters below 30 are dropped. The checks that follow give
                    // selected keys fixed codes: arrows 1 to 4, Ctrl 5, Backspace and Delete both
                    // 8, Tab 9, Enter 10.
                    if (keyChar < 30) {
                        keyChar = 0;
                    }

					if (keyCode == KeyEvent.VK_LEFT) {
						keyChar = 1;
					}

					if (keyCode == KeyEvent.VK_RIGHT) {
						keyChar = 2;
					}

					if (keyCode == KeyEvent.VK_UP) {
						keyChar = 3;
					}

					if (keyCode == KeyEvent.VK_DOWN) {
						keyChar = 4;
					}

					if (keyCode == KeyEvent.VK_CONTROL) {
						keyChar = 5;
					}

					if (keyCode == KeyEvent.VK_BACK_SPACE) {
						keyChar = 8;
					}

					if (keyCode == KeyEvent.VK_DELETE) {
						keyChar = 8;
					}

					if (keyCode == KeyEvent.VK_TAB) {
						keyChar = 9;
					}

					if (keyCode == KeyEvent.VK_ENTER) {
						keyChar = 10;
					}

					// F1..F12 become 1008..1019 (F3 gives 1008 + 2 = 1010), and Home, End, Page Up
					// and Page Down become 1000..1003. These codes are above 127, so they reach
					// keyQueue but never keyDown.
					if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12) {
						keyChar = 1008 + (keyCode - KeyEvent.VK_F1);
					}

					if (keyCode == KeyEvent.VK_HOME) {
						keyChar = 1000;
					}

					if (keyCode == KeyEvent.VK_END) {
						keyChar = 1001;
					}

					if (keyCode == KeyEvent.VK_PAGE_UP) {
						keyChar = 1002;
					}

					if (keyCode == KeyEvent.VK_PAGE_DOWN) {
						keyChar = 1003;
					}

					// keyDown holds held state for codes 1..127; the bounds check keeps larger
					// codes out of the 128-slot array.
					if (keyChar > 0 && keyChar < 128)
						keyDown[keyChar] = 1;

                    // Codes 1..4, the arrows, are recorded only as held state and are not queued.
                    // The write index wraps with & 127; after 128 unread entries it meets readPos,
                    // and the queue then reads as empty.
                    if (keyChar > 4) {
                        this.keyQueue[this.writePos] = keyChar;
                        this.writePos = this.writePos + 1 & 127;
                    }

                }
            } else {
            	Game.instance.handleShortcutKey(keyCode);
            }

    }

    @Override
    public final void keyReleased(KeyEvent e) {
        // Clears held state using the same mapping as keyPressed for codes below 128; function and
        // navigation keys are not mapped here because their codes fall outside keyDown.
        this.idleTime = 0;
        int keyCode = e.getKeyCode();
        char keyChar = e.getKeyChar();

        // Both Shift flags are cleared on release, even though keyPressed sets shiftDown only on
        // its normal path.
        if (keyCode == KeyEvent.VK_SHIFT)
            Game.shiftPressed = false;

        if (keyCode == KeyEvent.VK_SHIFT)
            this.shiftDown = false;
        
        if (keyChar < 30) {
            keyChar = 0;
        }

        if (keyCode == KeyEvent.VK_LEFT) {
            keyChar = 1;
        }

        if (keyCode == KeyEvent.VK_RIGHT) {
            keyChar = 2;
        }

        if (keyCode == KeyEvent.VK_UP) {
            keyChar = 3;
        }

        if (keyCode == KeyEvent.VK_DOWN) {
            keyChar = 4;
        }

        if (keyCode == KeyEvent.VK_CONTROL) {
            keyChar = 5;
        }

        if (keyCode == KeyEvent.VK_BACK_SPACE) {
            keyChar = 8;
        }

        if (keyCode == KeyEvent.VK_DELETE) {
            keyChar = 8;
        }

        if (keyCode == KeyEvent.VK_TAB) {
            keyChar = 9;
        }

        if (keyCode == KeyEvent.VK_ENTER) {
            keyChar = 10;
        }

        if (keyChar > 0 && keyChar < 128) {
            keyDown[keyChar] = 0;
        }
    }

    /**
     * Returns the oldest queued key code, or -1 when readPos equals writePos. Because run drops
     * unread keys after each tick, only keys queued since the previous tick can be returned.
     */
    final int readKey(int checkValue) {
        boolean modeSet = getMode() != 0;

        while(checkValue >= 0) {
            for(int counter = 1; counter > 0; ++counter) {
                if (modeSet) {
                    break;
                }
            }

            if (modeSet == true) {
                break;
            }
        }

        int key = -1;
        if (this.writePos != this.readPos) {
            key = this.keyQueue[this.readPos];
            // The read index wraps with & 127 to match the 128-entry queue.
            this.readPos = this.readPos + 1 & 127;
        }

        return key;
    }
    /**
     * Ring buffer of translated key codes, written by keyPressed and read by readKey.
     */
    private final int[] keyQueue;

    @Override
    public final void focusGained(FocusEvent e) {
        // Regaining focus forces a full render and sets Game.windowFocused.
        this.focused = true;
        this.needsRedraw = true;
        this.render();
        Game.windowFocused = true;
    }

    @Override
    public final void focusLost(FocusEvent e) {
        int flag = getLoopGuard();
        // Held keys are cleared because, while unfocused, the matching release events may go to
        // another window.
        this.focused = false;

        for (int i = 0; i < 128; ++i) {
            this.keyDown[i] = 0;
            if (flag == 0)
                break;
        }

        Game.windowFocused = false;
    }

    @Override
    public final void windowOpened(WindowEvent event) {
    }

    /**
     * Closing the window runs destroy on the event thread, which blocks it for up to five seconds
     * before shutdown.
     */
    @Override
    public final void windowClosing(WindowEvent event) {
        this.destroy();
    }

    @Override
    public final void windowClosed(WindowEvent event) {
    }

    @Override
    public final void windowIconified(WindowEvent event) {
    }

    @Override
    public final void windowDeiconified(WindowEvent event) {
    }

    @Override
    public final void windowActivated(WindowEvent event) {
    }

    @Override
    public final void windowDeactivated(WindowEvent event) {
    }

    /**
     * Hook that run calls once, after the first progress bar and before the loop starts; empty in
     * this class.
     */
    void setup() {
    }

    /**
     * Hook for one logic step; run calls it one or more times per pass, each time after taking the
     * mouse snapshot.
     */
    void tick() {
    }

    /**
     * Hook that shutdown calls before the half-second pause and the exit.
     */
    void cleanup() {
    }

    /**
     * Hook that run calls once per pass, after the ticks.
     */
    void postFrame() {
    }

    /**
     * Hook called by paint, update and focusGained after needsRedraw has been set.
     */
    void render() {
    }

	/**
	 * Drawable width, set by openWindow and loadWorld; drawProgress centres on it.
	 */
	int canvasWidth;

    /**
     * Target that drawProgress draws on; replaced by openWindow, loadWorld and drawProgress, and
     * adopted from paint or update only when null.
     */
    public Graphics graphics;

    /**
     * The component that events are registered on and drawing goes to: the GameFrame when one
     * exists, otherwise the applet.
     */
    public Component getCanvas() {
        if (this.frame != null) {
            return this.frame;
        } else {
            return this;
        }
    }

    /**
     * The priority is set after start, so the thread runs briefly at its inherited priority.
     */
    public Thread startThread(Runnable runnable, int priority) {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.setPriority(priority);
        return thread;
    }

	/**
	 * Drawable height; drawProgress places the top of the bar 18 pixels above its middle.
	 */
	int canvasHeight;

    /**
     * Draws a titled loading bar centred on the canvas, waiting first until a Graphics is
     * available.
     */
    void drawProgress(int percent, String title) {
        int flag = getLoopGuard();
        this.graphics = this.getCanvas().getGraphics();

        // Polls once a second, asking for a repaint, until the canvas yields a Graphics; an
        // interrupted sleep leaves the wait only when getLoopGuard returned 0.
        while (this.graphics == null) {
            this.graphics = this.getCanvas().getGraphics();

            try {
                this.getCanvas().repaint();
            } catch (Exception e) {
            }

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
				if (flag == 0)
                break;
            }
        }

        // Both fonts are 13 point; the bold one is used to measure and draw the title.
        Font boldFont = new Font(this.decodeString(13579, 9518), Font.BOLD, 13);
        FontMetrics metrics = this.getCanvas().getFontMetrics(boldFont);
        Font plainFont = new Font(this.decodeString(13589, -6285), Font.PLAIN, 13);
        this.getCanvas().getFontMetrics(plainFont);
        if (this.needsRedraw || Game.embedded) {
            this.needsRedraw = false;
        }
        Color borderColour = new Color(140, 17, 17);
        // The centring offset is added so the bar lines up with content that getOffset shifts.
        int left = (int)this.getOffset().getWidth();
        int top = (int)this.getOffset().getHeight() + (this.canvasHeight / 2 - 18);
        this.graphics.setColor(borderColour);
        // The bar is a 304 by 34 outline centred on canvasWidth. Inside it, percent * 3 pixels are
        // filled in the border colour and the rest of the 300-pixel track in black, so 50 percent
        // gives 150 and 150. percent is expected to be in 0..100.
        this.graphics.drawRect(left + this.canvasWidth / 2 - 152, top, 304, 34);
        this.graphics.fillRect(left + this.canvasWidth / 2 - 150, top + 2, percent * 3, 30);
        this.graphics.setColor(Color.black);
        this.graphics.fillRect(left + this.canvasWidth / 2 - 150 + percent * 3, top + 2, 300 - percent * 3, 30);
        this.graphics.setFont(boldFont);
        this.graphics.setColor(Color.white);
        // The title is centred on canvasWidth, with its baseline 22 pixels below the top of the
        // bar.
        this.graphics.drawString(title, left + (this.canvasWidth - metrics.stringWidth(title)) / 2, top + 22);

    }

    public void resetCursor() {
    	getCanvas().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Replaces the pointer with cursor data entry 1488 + id (id 2 loads entry 1490), with its
     * hotspot at the top-left. Nothing is done when id is already current, unless force is set. If
     * the data is missing, cursorId is left unchanged, so a later call tries again.
     */
    public void setCursorIcon(int id, boolean force) {
        if (this.cursorId != id || force) {
            int cursorIndex = 1488 + id;
            CursorData.load(cursorIndex);
            CursorData cursor = CursorData.get(cursorIndex);
            if (cursor == null || cursor.data == null) {
                return;
            }
            this.cursorId = id;
            Image image = this.getCanvas().getToolkit().createImage(cursor.data);
			this.getCanvas().setCursor(this.getCanvas().getToolkit().createCustomCursor(image, new Point(0, 0), null));
        }
    }

    /**
     * Follows focus events; the constructor sets it to true.
     */
    boolean focused;

    /**
     * Global mode read through getMode; the static initialiser sets it to 0.
     */
    private static int mode;

    public static void setMode(int newMode) {
		mode = newMode;
	}

    public static int getMode() {
		return GameApplet.mode;
	}

    /**
     * Returns 107 in mode 0 and 0 otherwise; loops in this class that test it stop after one pass
     * when it is 0.
     */
    public static int getLoopGuard() {
        if (getMode() == 0) {
            return 107;
        }
        return 0;
    }

    /**
     * Last pointer x in canvas coordinates; -1 after the pointer leaves.
     */
    public int mouseX;

    /**
     * Strings produced by the static initialiser and indexed by decodeString.
     */
    private static final String[] encodedStrings;

    static {
        // Unpacks packed text into encodedStrings. Each character of a part is XORed with mask ^
        // key, where key cycles through a seven-step table by position within the part, and the
        // result is interned. The character after a part gives the next part's length. When the
        // text runs out, a second block is read with its own starting length and mask.
        String[] decoded = new String[22];
        int index = 0;
        String str = "";
        int strLength = str.length();
        char partLength = 9;
        int pos = -1;
        // Mode starts at 0, so getLoopGuard returns 107 until setMode changes it.
        setMode(0);
        int mask = 49;
        boolean secondBlock = false;
        for (; strLength > 0;) {
            pos++;
            String part = str.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            int charIndex = 0;
            do {
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 58;
                        break;

                    case 1:
                        key = 81;
                        break;

                    case 2:
                        key = 26;
                        break;

                    case 3:
                        key = 41;
                        break;

                    case 4:
                        key = 122;
                        break;

                    case 5:
                        key = 10;
                        break;

                    default:
                        key = 100;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (mask ^ key));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[index++] = (new String(chars)).intern();
            // pos moves past the part; if text remains, the character there is the next part's
            // length, and pos++ at the top of the loop steps over it.
            if ((pos += partLength) < strLength) {
                partLength = str.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block of encoded strings uses another mask
            str = "";
            strLength = str.length();
            partLength = 4;
            pos = -1;
            mask = 127;
            secondBlock = true;
        }
        encodedStrings = decoded;
        decodedStrings = new String[22];
        java.util.Arrays.fill(GameApplet.decodedStrings, "");
        // Frame dimensions are set here, before any instance exists.
        frameWidth = 765;
        frameHeight = 503;
    }

	/**
	 * Returns the cached text for an id, building it once on first use. The id is XORed with
	 * 0x3518 and masked to 16 bits to give the slot: 13587 gives 11 and 13576 gives 16. The ids
	 * used in this class fall in 0..21, matching the 22 slots.
	 */
	private static String decodeString(int encodedStringId, int seed) {
		int index = encodedStringId ^ 0x3518;
		index &= 0xFFFF;
		if (decodedStrings [index] == null) {
	        char data[] = encodedStrings[index].toCharArray();
	        int key;
	        // The low byte of the first character selects a key from this table; 255, the only
	        // low-byte value without its own case, takes the default.
	        switch (data[0] & 0xFF) {
	            case 0: // '\0'
	                key = 207;
	                break;

	            case 1: // '\001'
	                key = 183;
	                break;

	            case 2: // '\002'
	                key = 26;
	                break;

	            case 3: // '\003'
	                key = 209;
	                break;

	            case 4: // '\004'
	                key = 102;
	                break;

	            case 5: // '\005'
	                key = 146;
	                break;

	            case 6: // '\006'
	                key = 132;
	                break;

	            case 7: // '\007'
	                key = 105;
	                break;

	            case 8: // '\b'
	                key = 240;
	                break;

	            case 9: // '\t'
	                key = 143;
	                break;

	            case 10: // '\n'
	                key = 37;
	                break;

	            case 11: // '\013'
	                key = 176;
	                break;

	            case 12: // '\f'
	                key = 198;
	                break;

	            case 13: // '\r'
	                key = 27;
	                break;

	            case 14: // '\016'
	                key = 158;
	                break;

	            case 15: // '\017'
	                key = 248;
	                break;

	            case 16: // '\020'
	                key = 250;
	                break;

	            case 17: // '\021'
	                key = 38;
	                break;

	            case 18: // '\022'
	                key = 114;
	                break;

	            case 19: // '\023'
	                key = 77;
	                break;

	            case 20: // '\024'
	                key = 68;
	                break;

	            case 21: // '\025'
	                key = 236;
	                break;

	            case 22: // '\026'
	                key = 50;
	                break;

	            case 23: // '\027'
	                key = 152;
	                break;

	            case 24: // '\030'
	                key = 56;
	                break;

	            case 25: // '\031'
	                key = 188;
	                break;

	            case 26: // '\032'
	                key = 64;
	                break;

	            case 27: // '\033'
	                key = 29;
	                break;

	            case 28: // '\034'
	                key = 197;
	                break;

	            case 29: // '\035'
	                key = 168;
	                break;

	            case 30: // '\036'
	                key = 182;
	                break;

	            case 31: // '\037'
	                key = 94;
	                break;

	            case 32: // ' '
	                key = 133;
	                break;

	            case 33: // '!'
	                key = 243;
	                break;

	            case 34: // '"'
	                key = 186;
	                break;

	            case 35: // '#'
	                key = 205;
	                break;

	            case 36: // '$'
	                key = 89;
	                break;

	            case 37: // '%'
	                key = 194;
	                break;

	            case 38: // '&'
	                key = 11;
	                break;

	            case 39: // '\''
	                key = 99;
	                break;

	            case 40: // '('
	                key = 239;
	                break;

	            case 41: // ')'
	                key = 169;
	                break;

	            case 42: // '*'
	                key = 106;
	                break;

	            case 43: // '+'
	                key = 51;
	                break;

	            case 44: // ','
	                key = 189;
	                break;

	            case 45: // '-'
	                key = 230;
	                break;

	            case 46: // '.'
	                key = 211;
	                break;

	            case 47: // '/'
	                key = 111;
	                break;

	            case 48: // '0'
	                key = 85;
	                break;

	            case 49: // '1'
	                key = 24;
	                break;

	            case 50: // '2'
	                key = 32;
	                break;

	            case 51: // '3'
	                key = 218;
	                break;

	            case 52: // '4'
	                key = 8;
	                break;

	            case 53: // '5'
	                key = 249;
	                break;

	            case 54: // '6'
	                key = 47;
	                break;

	            case 55: // '7'
	                key = 39;
	                break;

	            case 56: // '8'
	                key = 72;
	                break;

	            case 57: // '9'
	                key = 35;
	                break;

	            case 58: // ':'
	                key = 136;
	                break;

	            case 59: // ';'
	                key = 44;
	                break;

	            case 60: // '<'
	                key = 7;
	                break;

	            case 61: // '='
	                key = 92;
	                break;

	            case 62: // '>'
	                key = 57;
	                break;

	            case 63: // '?'
	                key = 203;
	                break;

	            case 64: // '@'
	                key = 67;
	                break;

	            case 65: // 'A'
	                key = 36;
	                break;

	            case 66: // 'B'
	                key = 228;
	                break;

	            case 67: // 'C'
	                key = 41;
	                break;

	            case 68: // 'D'
	                key = 58;
	                break;

	            case 69: // 'E'
	                key = 78;
	                break;

	            case 70: // 'F'
	                key = 120;
	                break;

	            case 71: // 'G'
	                key = 187;
	                break;

	            case 72: // 'H'
	                key = 113;
	                break;

	            case 73: // 'I'
	                key = 216;
	                break;

	            case 74: // 'J'
	                key = 115;
	                break;

	            case 75: // 'K'
	                key = 71;
	                break;

	            case 76: // 'L'
	                key = 15;
	                break;

	            case 77: // 'M'
	                key = 118;
	                break;

	            case 78: // 'N'
	                key = 79;
	                break;

	            case 79: // 'O'
	                key = 103;
	                break;

	            case 80: // 'P'
	                key = 18;
	                break;

	            case 81: // 'Q'
	                key = 21;
	                break;

	            case 82: // 'R'
	                key = 40;
	                break;

	            case 83: // 'S'
	                key = 83;
	                break;

	            case 84: // 'T'
	                key = 10;
	                break;

	            case 85: // 'U'
	                key = 70;
	                break;

	            case 86: // 'V'
	                key = 231;
	                break;

	            case 87: // 'W'
	                key = 204;
	                break;

	            case 88: // 'X'
	                key = 223;
	                break;

	            case 89: // 'Y'
	                key = 241;
	                break;

	            case 90: // 'Z'
	                key = 90;
	                break;

	            case 91: // '['
	                key = 134;
	                break;

	            case 92: // '\\'
	                key = 125;
	                break;

	            case 93: // ']'
	                key = 244;
	                break;

	            case 94: // '^'
	                key = 28;
	                break;

	            case 95: // '_'
	                key = 178;
	                break;

	            case 96: // '`'
	                key = 191;
	                break;

	            case 97: // 'a'
	                key = 141;
	                break;

	            case 98: // 'b'
	                key = 165;
	                break;

	            case 99: // 'c'
	                key = 144;
	                break;

	            case 100: // 'd'
	                key = 153;
	                break;

	            case 101: // 'e'
	                key = 126;
	                break;

	            case 102: // 'f'
	                key = 14;
	                break;

	            case 103: // 'g'
	                key = 156;
	                break;

	            case 104: // 'h'
	                key = 170;
	                break;

	            case 105: // 'i'
	                key = 229;
	                break;

	            case 106: // 'j'
	                key = 46;
	                break;

	            case 107: // 'k'
	                key = 42;
	                break;

	            case 108: // 'l'
	                key = 173;
	                break;

	            case 109: // 'm'
	                key = 159;
	                break;

	            case 110: // 'n'
	                key = 196;
	                break;

	            case 111: // 'o'
	                key = 13;
	                break;

	            case 112: // 'p'
	                key = 162;
	                break;

	            case 113: // 'q'
	                key = 129;
	                break;

	            case 114: // 'r'
	                key = 212;
	                break;

	            case 115: // 's'
	                key = 96;
	                break;

	            case 116: // 't'
	                key = 59;
	                break;

	            case 117: // 'u'
	                key = 255;
	                break;

	            case 118: // 'v'
	                key = 117;
	                break;

	            case 119: // 'w'
	                key = 80;
	                break;

	            case 120: // 'x'
	                key = 124;
	                break;

	            case 121: // 'y'
	                key = 227;
	                break;

	            case 122: // 'z'
	                key = 43;
	                break;

	            case 123: // '{'
	                key = 86;
	                break;

	            case 124: // '|'
	                key = 31;
	                break;

	            case 125: // '}'
	                key = 20;
	                break;

	            case 126: // '~'
	                key = 16;
	                break;

	            case 127: // '\177'
	                key = 142;
	                break;

	            case 128: 
	                key = 221;
	                break;

	            case 129: 
	                key = 84;
	                break;

	            case 130: 
	                key = 215;
	                break;

	            case 131: 
	                key = 62;
	                break;

	            case 132: 
	                key = 210;
	                break;

	            case 133: 
	                key = 104;
	                break;

	            case 134: 
	                key = 131;
	                break;

	            case 135: 
	                key = 4;
	                break;

	            case 136: 
	                key = 22;
	                break;

	            case 137: 
	                key = 179;
	                break;

	            case 138: 
	                key = 49;
	                break;

	            case 139: 
	                key = 5;
	                break;

	            case 140: 
	                key = 166;
	                break;

	            case 141: 
	                key = 19;
	                break;

	            case 142: 
	                key = 76;
	                break;

	            case 143: 
	                key = 61;
	                break;

	            case 144: 
	                key = 110;
	                break;

	            case 145: 
	                key = 208;
	                break;

	            case 146: 
	                key = 174;
	                break;

	            case 147: 
	                key = 88;
	                break;

	            case 148: 
	                key = 222;
	                break;

	            case 149: 
	                key = 63;
	                break;

	            case 150: 
	                key = 251;
	                break;

	            case 151: 
	                key = 160;
	                break;

	            case 152: 
	                key = 116;
	                break;

	            case 153: 
	                key = 172;
	                break;

	            case 154: 
	                key = 108;
	                break;

	            case 155: 
	                key = 201;
	                break;

	            case 156: 
	                key = 193;
	                break;

	            case 157: 
	                key = 119;
	                break;

	            case 158: 
	                key = 55;
	                break;

	            case 159: 
	                key = 180;
	                break;

	            case 160: 
	                key = 154;
	                break;

	            case 161: 
	                key = 135;
	                break;

	            case 162: 
	                key = 128;
	                break;

	            case 163: 
	                key = 97;
	                break;

	            case 164: 
	                key = 206;
	                break;

	            case 165: 
	                key = 137;
	                break;

	            case 166: 
	                key = 65;
	                break;

	            case 167: 
	                key = 155;
	                break;

	            case 168: 
	                key = 87;
	                break;

	            case 169: 
	                key = 217;
	                break;

	            case 170: 
	                key = 151;
	                break;

	            case 171: 
	                key = 101;
	                break;

	            case 172: 
	                key = 112;
	                break;

	            case 173: 
	                key = 224;
	                break;

	            case 174: 
	                key = 1;
	                break;

	            case 175: 
	                key = 200;
	                break;

	            case 176: 
	                key = 123;
	                break;

	            case 177: 
	                key = 60;
	                break;

	            case 178: 
	                key = 213;
	                break;

	            case 179: 
	                key = 161;
	                break;

	            case 180: 
	                key = 237;
	                break;

	            case 181: 
	                key = 139;
	                break;

	            case 182: 
	                key = 3;
	                break;

	            case 183: 
	                key = 181;
	                break;

	            case 184: 
	                key = 122;
	                break;

	            case 185: 
	                key = 66;
	                break;

	            case 186: 
	                key = 45;
	                break;

	            case 187: 
	                key = 25;
	                break;

	            case 188: 
	                key = 157;
	                break;

	            case 189: 
	                key = 100;
	                break;

	            case 190: 
	                key = 73;
	                break;

	            case 191: 
	                key = 233;
	                break;

	            case 192: 
	                key = 245;
	                break;

	            case 193: 
	                key = 145;
	                break;

	            case 194: 
	                key = 81;
	                break;

	            case 195: 
	                key = 253;
	                break;

	            case 196: 
	                key = 93;
	                break;

	            case 197: 
	                key = 164;
	                break;

	            case 198: 
	                key = 2;
	                break;

	            case 199: 
	                key = 140;
	                break;

	            case 200: 
	                key = 163;
	                break;

	            case 201: 
	                key = 30;
	                break;

	            case 202: 
	                key = 138;
	                break;

	            case 203: 
	                key = 127;
	                break;

	            case 204: 
	                key = 121;
	                break;

	            case 205: 
	                key = 9;
	                break;

	            case 206: 
	                key = 246;
	                break;

	            case 207: 
	                key = 185;
	                break;

	            case 208: 
	                key = 219;
	                break;

	            case 209: 
	                key = 225;
	                break;

	            case 210: 
	                key = 252;
	                break;

	            case 211: 
	                key = 74;
	                break;

	            case 212: 
	                key = 54;
	                break;

	            case 213: 
	                key = 195;
	                break;

	            case 214: 
	                key = 214;
	                break;

	            case 215: 
	                key = 0;
	                break;

	            case 216: 
	                key = 235;
	                break;

	            case 217: 
	                key = 150;
	                break;

	            case 218: 
	                key = 34;
	                break;

	            case 219: 
	                key = 171;
	                break;

	            case 220: 
	                key = 130;
	                break;

	            case 221: 
	                key = 98;
	                break;

	            case 222: 
	                key = 53;
	                break;

	            case 223: 
	                key = 69;
	                break;

	            case 224: 
	                key = 242;
	                break;

	            case 225: 
	                key = 6;
	                break;

	            case 226: 
	                key = 238;
	                break;

	            case 227: 
	                key = 234;
	                break;

	            case 228: 
	                key = 95;
	                break;

	            case 229: 
	                key = 17;
	                break;

	            case 230: 
	                key = 75;
	                break;

	            case 231: 
	                key = 190;
	                break;

	            case 232: 
	                key = 254;
	                break;

	            case 233: 
	                key = 226;
	                break;

	            case 234: 
	                key = 149;
	                break;

	            case 235: 
	                key = 147;
	                break;

	            case 236: 
	                key = 48;
	                break;

	            case 237: 
	                key = 82;
	                break;

	            case 238: 
	                key = 247;
	                break;

	            case 239: 
	                key = 52;
	                break;

	            case 240: 
	                key = 148;
	                break;

	            case 241: 
	                key = 175;
	                break;

	            case 242: 
	                key = 23;
	                break;

	            case 243: 
	                key = 202;
	                break;

	            case 244: 
	                key = 220;
	                break;

	            case 245: 
	                key = 232;
	                break;

	            case 246: 
	                key = 184;
	                break;

	            case 247: 
	                key = 107;
	                break;

	            case 248: 
	                key = 177;
	                break;

	            case 249: 
	                key = 91;
	                break;

	            case 250: 
	                key = 109;
	                break;

	            case 251: 
	                key = 167;
	                break;

	            case 252: 
	                key = 12;
	                break;

	            case 253: 
	                key = 33;
	                break;

	            case 254: 
	                key = 199;
	                break;

	            default:
	                key = 192;
	                break;
	        }
	        // Two rolling bytes are seeded with seed minus the key, wrapped into 0..255: seed 1955
	        // has low byte 163 and high byte 7, so a key of 200 would give 219 and 63.
	        int key1 = key;
	        int ptr = seed & 0xFF;
	        ptr -= key1;
	        if (ptr < 0)
	            ptr += 256;
	        int ptr2 = (seed & 0xFFFF) >>> 8;
	        ptr2 -= key1;
	        if (ptr2 < 0)
	            ptr2 += 256;
	        // Even positions use the first byte and odd positions the second. After each
	        // character, that byte is rotated right by three within eight bits and XORed with the
	        // new character, so each output depends on every earlier character in its half.
	        for (int i = 0; i < data.length; i++) {
	            switch (i % 2) {
	                case 0: // '\0'
	                    data[i] = (char) (data[i] ^ ptr);
	                    ptr = ((ptr >>> 3) | (ptr << 5)) ^ (int) data[i];
	                    ptr &= 0xFF;
	                    break;

	                default:
	                    data[i] = (char) (data[i] ^ ptr2);
	                    ptr2 = ((ptr2 >>> 3) | (ptr2 << 5)) ^ (int) data[i];
	                    ptr2 &= 0xFF;
	                    break;
	            }
	        }

	        // Interned and cached, so later calls return the same instance without recomputing it.
	        decodedStrings[index] = (new String(data)).intern();
		}
		return decodedStrings[index];

	}

	/**
	 * Per-slot cache filled by decodeString, parallel to encodedStrings.
	 */
	private static final String[] decodedStrings;

	/**
	 * Marks that a full repaint is due; set by the constructor, paint, update and focusGained, and
	 * cleared by drawProgress.
	 */
	private boolean needsRedraw;

	/**
	 * Time of the last press that was not a middle press, in milliseconds; tick receives it
	 * through savedPressTime.
	 */
	private long pressTime;

	/**
	 * Button of the last press not yet handed to a tick: 1 for left, 2 for right, 0 for none.
	 */
	private int pendingButton;

	/**
	 * Held state for each key code 1..127: 1 while down, 0 after release or loss of focus.
	 */
	final int[] keyDown;

	/**
	 * Last pointer y; mouseDragged also uses its previous value to measure chat drags.
	 */
	public int mouseY;
}
