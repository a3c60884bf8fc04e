/*
 * Acts as the game's central controller: it owns every screen object, sends each frame's update
 * and paint to the screen held in currentState, and draws shared overlays on top of it. Those
 * overlays are screen shake, the loading tips page, the curtain, the timed dialog queue, the
 * flash, the column wipe, the letterbox bars, typewriter text for talks, prompts and option menus,
 * scrolling credits and tutorial hints. Most overlay switches are static flags on Display, so any
 * code can raise them and paintContent and update react on the next frame. setGameState swaps
 * screens. startSubGame hands control to a SubGameLoader, and update then waits for
 * SubGameLoader.result before it applies the outcome. Progress flags are stored in a record store
 * by saveRecords and read back by loadRecords.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements InfoListener so the MBoxClient built in the constructor can report results through
 * notify.
 */
public final class GameMain extends BaseScreen implements InfoListener {
	/**
	 * Assigned at the end of the constructor.
	 */
	public static GameMain instance;
	public MainMenuScreen menuState;
	public TitleState runner;
	public MainMenuScreen2 helpState;
	public StageSelectScreen worldMapState;
	public GameStage introState;
	public GameScene gameState;
	public MapState mapState;
	/**
	 * Static, but the constructor replaces it each time a GameMain is built.
	 */
	public static Player player;
	public GameState timeline;
	public Sound soundPlayer;
	public Vector stateStack;
	public EndingPage gameCentreState;
	public SpriteSheet[] hintSheets;
	public Overlay overlay;
	public boolean tutorialActive;
	/**
	 * Seven tutorial steps, each tied to keyStates entries: step 0 to entries 0 and 1, step 1 to
	 * entry 2, step 2 to entry 3, step 3 to entries 4 to 6, and steps 4, 5 and 6 to entries 7, 8
	 * and 9.
	 */
	public boolean[] tutorialGroups;
	/**
	 * Tutorial progress per hint: 0 means not yet done, 1 means held less than 200 ms, and 2 means
	 * done. releaseKey drops 1 back to 0, so only 2 survives a release.
	 */
	public static int[] keyStates = new int[10];
	/**
	 * Start of the current press. pressKey sets it only once per press, while pressing is false.
	 */
	private long pressTime;
	private boolean pressing;
	private int[] slotValues;
	private int[] slotLimits;
	public static SpriteSheet talkSheet;
	public static Rect[] textOffsets;
	public GameState2 currentState;
	public GameState2 previousState;
	/**
	 * Curtain edges moved one pixel per drawCurtain call toward their targets. By use, scrollX is
	 * the top bar height, scrollY the left bar width, curWidth the x where the right bar starts
	 * and curHeight the y where the bottom bar starts.
	 */
	public int scrollTargetY;
	public int scrollTargetX;
	public int targetWidth;
	public int targetHeight;
	public int scrollY;
	public int scrollX;
	public int curWidth;
	public int curHeight;
	/**
	 * Countdown for drawIntro. It settles at -1 when idle.
	 */
	public static int frameCount;
	private static SpriteSheet introSprite = new SpriteSheet("/suduxian");
	public static int delayTicks;
	public static int cooldown;
	/**
	 * Frames of shake left. paintContent decrements it once per paint.
	 */
	public static int shakeTicks;
	/**
	 * Mode 1 adds a horizontal offset and keeps the vertical offset between -2 and 0. Any other
	 * mode moves only vertically, between -2 and 2.
	 */
	public static byte shakeMode;
	private int shakeOffsetY;
	private int shakeOffsetX;
	private boolean shakeRising;
	private boolean shakeFlip;
	/**
	 * Frames of flash left. flashScreen alternates flashColorA on even counts with flashColorB on
	 * odd counts.
	 */
	public static int flashTicks;
	public static int flashColorA;
	public static int flashColorB;
	/**
	 * Bar width shared by both halves of the column wipe. wipeDone tells which half is running.
	 */
	private static int wipeWidth;
	private static boolean wipeDone = false;
	/**
	 * Letterbox bar height. penY is how much of each bar is currently on screen.
	 */
	private int maxPenHeight;
	private int penY;
	/**
	 * While this is below 100, paintContent draws only the loading page and checkState skips the
	 * screen update. It rises by 10 per painted frame until it reaches loadTarget.
	 */
	public static int loadProgress = 100;
	public static int loadTarget;
	/**
	 * Loading-page hints. Display.tipIndex picks the one shown.
	 */
	public static String[] tips = { "能力需要消耗能量来学习",
			"背包内有补给品的情况下可以自动回复",
			"提升自身属性与能力可以使游戏更轻松",
			"购买或者杀怪可以获得能量",
			"每种武器都有对应的特殊技能",
			"随身商店可以购买药品和手雷",
			"升级杀伤力可以增加武器的招式",
			"给武器注入基因可以提高角色各项属性",
			"养成保存游戏的好习惯让游戏更轻松" };
	/**
	 * When true, the current screen is not painted, but the overlays are.
	 */
	private boolean hideWorld;
	/**
	 * Grid and snapshot built by initTiles for transition 3 of setGameState.
	 */
	private Bounds[][] tiles;
	private Image backBuffer;
	private int tileSize;
	private boolean slotDirty;
	private int tickA;
	private int tickB;
	private int lastCommand;
	/**
	 * The credits move scrollStep pixels every scrollRate painted frames. With step 1 and rate 2
	 * that is one pixel per two frames; the skip key sets the step to 2.
	 */
	private int scrollStep;
	private int scrollFrame;
	private int scrollRate;
	public SpriteSheet creditsSheet;
	private int lineOffsetA;
	/**
	 * Index of the first text line on the page being shown. Talk paging moves it by linesPerPage.
	 */
	private int lineOffset;
	/**
	 * Lines per text page. The option menu sets it to its question's line count while drawing,
	 * then leaves it at 3.
	 */
	private static int linesPerPage = 2;
	/**
	 * Characters revealed so far on the current page. Every typewriter draw adds one, so text
	 * appears one character per painted frame.
	 */
	public static int charsShown;
	private static int textBaseY = 5;
	/**
	 * Computed once at class load from the initial two lines: lineHeight * 2 + 10, which is a 5 px
	 * margin above and below.
	 */
	private static int textHeight = Display.lineHeight * linesPerPage + (textBaseY << 1);
	public static int textBaseX = 25;
	private GameEventListener canvas;
	private boolean paused;
	/**
	 * Seven persisted flags. saveRecords writes them first in the record, ahead of
	 * Display.unlockFlags.
	 */
	public static boolean[] savedFlags = new boolean[7];
	/**
	 * While true, update does nothing but wait for SubGameLoader.result. pendingState is the index
	 * passed to startSubGame and picks the outcome branch.
	 */
	private boolean inBattleTransition;
	private int pendingState;
	private SubGameLoader loader;

	public GameMain() {
		this.stateStack = new Vector();
		this.scrollStep = 1;
		this.scrollRate = 2;
		this.lineOffsetA = 0;
		this.inBattleTransition = false;
		this.maxPenHeight = 30;
		this.slotValues = new int[] { 0, 0, 0 };
		this.slotLimits = new int[] { 20, 20, 20 };
		this.targetWidth = Display.screenWidth;
		this.targetHeight = Display.screenHeight;
		this.curWidth = Display.screenWidth;
		this.curHeight = Display.screenHeight;
		this.shakeRising = true;
		this.shakeFlip = true;
		this.tileSize = 24;
		this.tutorialActive = false;
		this.hintSheets = new SpriteSheet[10];
		this.tutorialGroups = new boolean[7];
		this.pressing = false;
		this.menuState = new MainMenuScreen(this);
		this.gameCentreState = new EndingPage(this);
		this.gameState = new GameScene(this);
		this.player = new Player(this);
		this.timeline = new GameState(this);
		this.mapState = new MapState(this);
		this.runner = new TitleState(this);
		this.helpState = new MainMenuScreen2(this);
		this.introState = new GameStage(this);
		this.worldMapState = new StageSelectScreen(this);
		
		// gameState and timeline are pushed in this order; code reading the stack by index
		// depends on it.
		this.stateStack.addElement(this.gameState);
		this.stateStack.addElement(this.timeline);
		this.player.listeners.addElement(this.gameState);

		// The menu is loaded before instance is assigned, so any code inside load() that reads
		// GameMain.instance still sees its earlier value.
		this.currentState = this.menuState;
		this.currentState.load();
		instance = this;

		// Built only after instance is set, so anything they read through GameMain.instance finds
		// this object.
		new Bootstrap();
		new GameLoop(this);
		
		// Registers this object as the listener, so results come back through notify.
		new MBoxClient(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, this, Display.viewWidth,
				Display.viewHeight, -6, -6, 122, 152, "");
	}
	
	// Advances the tutorial steps according to the pressed keys
	public final void updateTutorial() {
		// Only the first active step's branch runs. It swallows the keys that belong to later
		// steps, and fewer keys are blocked as the steps advance. Step 0 blocks keys 0 to 3, 7 to
		// 10 and confirm, which leaves only left and right; step 6 blocks only key 8.
		if (this.tutorialGroups[0] && (Display.pressedKey() == 0 || Display.pressedKey() == 1 || Display.pressedKey() == 2 || Display.pressedKey() == 3 || Display.pressedKey() == 7 || Display.pressedKey() == 8 || Display.pressedKey() == 9 || Display.isConfirm() || Display.pressedKey() == 10)) {
			Display.clearKeys();
		} else if (this.tutorialGroups[1] && (Display.pressedKey() == 0 || Display.pressedKey() == 1 || Display.pressedKey() == 2 || Display.pressedKey() == 3 || Display.pressedKey() == 7 || Display.pressedKey() == 8 || Display.pressedKey() == 9 || Display.pressedKey() == 10)) {
			Display.clearKeys();
		} else if (this.tutorialGroups[2] && (Display.pressedKey() == 0 || Display.pressedKey() == 1 || Display.pressedKey() == 2 || Display.pressedKey() == 3 || Display.pressedKey() == 7 || Display.pressedKey() == 8 || Display.pressedKey() == 10)) {
			Display.clearKeys();
		} else if (this.tutorialGroups[3] && (Display.pressedKey() == 0 || Display.pressedKey() == 7 || Display.pressedKey() == 8 || Display.pressedKey() == 10)) {
			Display.clearKeys();
		} else if (this.tutorialGroups[4] && (Display.pressedKey() == 0 || Display.pressedKey() == 8 || Display.pressedKey() == 10)) {
			Display.clearKeys();
		} else if (this.tutorialGroups[5] && (Display.pressedKey() == 0 || Display.pressedKey() == 8)) {
			Display.clearKeys();
		} else if (this.tutorialGroups[6] && Display.pressedKey() == 8) {
			Display.clearKeys();
		}

		// Each finished step is switched off and endTutorial runs. endTutorial also clears
		// tutorialActive and releases every hint sheet, not only this step's.
		if (this.tutorialGroups[0] && isKeyGroupDone(0)) {
			this.tutorialGroups[0] = false;
			this.endTutorial();
		} 

		if (this.tutorialGroups[1] && isKeyGroupDone(1)) {
			this.tutorialGroups[1] = false;
			this.endTutorial();
		}

		if (this.tutorialGroups[2] && isKeyGroupDone(2)) {
			this.tutorialGroups[2] = false;
			this.endTutorial();
		}

		if (this.tutorialGroups[3] && isKeyGroupDone(3)) {
			this.tutorialGroups[3] = false;
			this.endTutorial();
		}

		if (this.tutorialGroups[4] && isKeyGroupDone(4)) {
			this.tutorialGroups[4] = false;
			this.endTutorial();
		} 

		if (this.tutorialGroups[5] && isKeyGroupDone(5)) {
			this.tutorialGroups[5] = false;
			this.endTutorial();
		} 

		if (this.tutorialGroups[6] && isKeyGroupDone(6)) {
			this.tutorialGroups[6] = false;
			this.endTutorial();
		} 

		// Holding left or right marks entry 0 or 1 as done after 200 ms. A shorter hold marks it
		// 1, which releaseKey resets.
		if (this.tutorialGroups[0]) {
			if (Display.isLeft()) {
				this.updateKeyState(0);
			} else if (Display.isRight()) {
				this.updateKeyState(1);
			}
		}

		// Step 1 finishes on a single confirm press, with no hold time.
		if (this.tutorialGroups[1] && Display.isConfirm()) {
			this.keyStates[2] = 2;
		} 

		if (this.tutorialGroups[2] && Display.pressedKey()==9) {
			this.keyStates[3] = 2;

			// If no weapon was picked yet, weapon type 1 is forced so switchWeapon has one to act
			// on.
			if(!Display.weaponSelected) {
				Constants.heroKind = 1;
			}

			Display.activeActor.switchWeapon(this.gameState.level);
		} 

		// isKeyGroupDone(3) checks only entries 4 and 6, so jumping left and jumping right end
		// this step. Climbing marks only entry 5.
		if (this.tutorialGroups[3]) {
			if (Display.isJumpLeftKey()) {
				Display.activeActor.jumpLeft();
				this.keyStates[4] = 2;
				this.keyStates[5] = 2;
			} else if (Display.pressedKey() == 2 || Display.isUp()) {
				Display.activeActor.climbUp(this.gameState.level);
				this.keyStates[5] = 2;
			} else if (Display.isSelect()) {
				Display.activeActor.jumpRight();
				this.keyStates[6] = 2;
			}
		}

		// Steps 4 to 6 save the records before performing the taught action.
		if (this.tutorialGroups[4] && Display.pressedKey() == 7) {
			this.keyStates[7] = 2;
			saveRecords();
			Display.activeActor.useSkill(this.gameState.level);
		} 

		if (this.tutorialGroups[5] && Display.pressedKey() == 10) {
			this.keyStates[8] = 2;
			saveRecords();
			this.gameState.partner[this.gameState.heroIndex].throwGrenade();
		} 

		if (this.tutorialGroups[6] && Display.pressedKey()==0) {
			this.keyStates[9] = 2;
			saveRecords();
			Display.activeActor.transform(this.gameState.level);
		}
	}

	/**
	 * Ends the tutorial. paintContent then drops the overlay on its next frame, because
	 * tutorialActive is false.
	 */
	final void endTutorial() {
		this.tutorialActive = false;

		for (int i = 0; i < this.hintSheets.length; ++i) {
			if (this.hintSheets[i] != null) {
				this.hintSheets[i].release();
				this.hintSheets[i] = null;
			}
		}
	}
	
	/**
	 * Returns true only when every keyStates entry of the group equals 2. For example, step 0 with
	 * entries {2, 1} fails at the second entry. A group number outside 0 to 6 matches no case and
	 * returns true.
	 */
	private static boolean isKeyGroupDone(int group) {
		switch (group) {
		case 0:
			for (int i = 0; i < 2; ++i) {
				if (keyStates[i] != 2) {
					return false;
				}
			}
		    break;

		case 1:
			if (keyStates[2] != 2) {
				return false;
			}
		    break;

		case 2:
			if (keyStates[3] != 2) {
				return false;
			}
		    break;

		case 3:
			if (keyStates[4] != 2 || keyStates[6] != 2) {
				return false;
			}
		    break;

		case 4:
			if (keyStates[7] != 2) {
				return false;
			}
		    break;

		case 5:
			if (keyStates[8] != 2) {
				return false;
			}
		    break;

		case 6:
			if (keyStates[9] != 2) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Hold time is measured from pressTime. With a press at 1000 ms, a call at 1150 ms gives 150,
	 * below 200, so the entry becomes 1; a call at 1250 ms makes it 2. A value of 2 is never
	 * lowered here.
	 */
	private void updateKeyState(int key) {
		switch (key) {
		case 0:
		case 1:
			if (System.currentTimeMillis() - this.pressTime >= 200L) {
				this.keyStates[key] = 2;
			} else if (System.currentTimeMillis() - this.pressTime < 200L && this.keyStates[key] != 2) {
				this.keyStates[key] = 1;
			}
		    break;

		case 4:
		case 5:
		case 6:
			if (System.currentTimeMillis() - this.pressTime >= 200L) {
				this.keyStates[key] = 2;
			} else if (System.currentTimeMillis() - this.pressTime < 200L && this.keyStates[key] != 2) {
				this.keyStates[key] = 1;
			}
		}
	}
	
	/**
	 * pressing stops later repeats of a held key from restarting the timer until releaseKey runs.
	 */
	public final void pressKey(int key) {
		if (this.tutorialActive && !this.pressing) {
			this.pressTime = System.currentTimeMillis();
			this.pressing = true;
		}

		super.pressKey(key);
	}
	
	/**
	 * Entries still at 1 were released too early, so they go back to 0 and the hint is shown
	 * again.
	 */
	public final void releaseKey(int key) {
		if (this.tutorialActive) {
			this.pressing = false;

			for (int i = 0; i < this.keyStates.length; ++i) {
				if (this.keyStates[i] == 1) {
					this.keyStates[i] = 0;
				}
			}
		}

		super.releaseKey(key);
	}

	public final void paintContent(Graphics g) {
		g.setFont(Display.font);
		g.setColor(0x000000);
		
		// The screen is cleared before any shake translate, so a shaken frame leaves black edges.
		g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
		
		// Trace for mode 1: the offset starts at 0, moves to -2 (direction flips and shakeFlip
		// toggles), then to 0, then -2 again. In any other mode it goes -2, 0, 2, 0, -2. The
		// translate is not undone, so every layer drawn after it in this method is shifted.
		if (shakeTicks > 0) {
			shakeTicks--;
			
			if (this.shakeRising) {
				this.shakeOffsetY -= 2;
				
				if (this.shakeOffsetY < 0) {
					this.shakeRising = false;
					this.shakeFlip = !this.shakeFlip;
				}
			} else {
				this.shakeOffsetY += 2;
				
				if (shakeMode == 1) {
					if (this.shakeOffsetY >= 0) {
						this.shakeRising = true;
					}
				} else if (this.shakeOffsetY > 0) {
					this.shakeRising = true;
				}
			}
			
			if (shakeMode == 1) {
				if (this.shakeFlip) {
					this.shakeOffsetX = this.shakeRising ? this.shakeOffsetY : -this.shakeOffsetY;
				} else {
					this.shakeOffsetX = this.shakeRising ? -this.shakeOffsetY : this.shakeOffsetY;
				}
			}
			
			g.translate(this.shakeOffsetX, this.shakeOffsetY);
		}
		
		// The loading page replaces everything else for this frame. Going from 0 to a target of
		// 100 takes 10 frames, and reaching 100 resets loadTarget.
		if (loadProgress < 100) {
			if (loadProgress < loadTarget) {
				loadProgress += 10;
				
				g.setColor(0xFADA89);
				TextDraw.drawString(g, "生化危城-僵尸爆发", Display.screenWidth >> 1, 20, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0xFFFFFF);
				            
				// Line count is the text width divided by the screen width plus one. A 300 px hint
				// on a 240 px screen gives 2 lines, 20 px apart, starting at mid-screen.
				for (int i = 0; i < Display.font.stringWidth(tips[Display.tipIndex]) / Display.screenWidth + 1; ++i) {
					g.drawString(Collision.wrapText(Display.font, tips[Display.tipIndex], Display.screenWidth)[i], Display.screenWidth >> 1, (Display.screenHeight >> 1) + i * 20, Graphics.HCENTER | Graphics.TOP);
				}

				this.gameState.level.hintSprite.setAnimation(65, -1);
				this.gameState.level.hintSprite.draw(g, Display.screenWidth >> 1, Display.screenHeight - 20);
				this.gameState.level.loadingSprite.setAnimation(4 * 20, -1);
				this.gameState.level.loadingSprite.drawAnchored(g, 20, Display.screenHeight - 5);
				
				if (loadProgress == 100) {
					loadTarget = 0;
				}
			}
			
			return;
		}
		
		if (!this.hideWorld) {
			this.currentState.paint(g);
		}
		
		// Drawn twice, so each curtain edge moves two pixels per frame in play.
		if (this.currentState instanceof GameScene) {
			this.drawCurtain(g);
			this.drawCurtain(g);
		}

		if (this.currentState instanceof GameScene) {
			for(int i = 0; i < Display.sceneItems.size(); i++) {
				SceneItem config = (SceneItem) Display.sceneItems.elementAt(i);
				config.draw(g, 0, 0);
			}
		}

		// With no dialog showing, the next queued one is started and first drawn on the next
		// frame. A showing dialog stays until dialogDuration milliseconds have passed since it
		// started.
		if(!Display.dialogActive) {
			if (Display.dialogQueue.size() > 0) {
				this.nextDialog();
			}
		} else {
			if (System.currentTimeMillis() - Display.dialogStartTime > Display.dialogDuration) {
				this.nextDialog();
			} else {
				Display.currentDialog.draw(g);
			}
		}
		
		if (flashTicks > 0) {
			flashScreen(g);
		}
		
		// Column wipe: bars grow until closed, then shrink again
		if (Display.wipeActive) {
			// With a 240 px view the bars grow one pixel per frame to 24 px. The second half then
			// draws 24 minus the count, so the bars shrink, and the wipe ends by clearing
			// wipeActive and both counters for the next run.
			if (!wipeDone) {
				g.setColor(0x000000);

				// The first half grows ten black bars to full width; once that frame is drawn,
				// wipeWidth is reset to 0 so the second half can count again while drawing 24 -
				// wipeWidth. The bar pitch of 24 assumes a view about 240 px wide.
				if (++wipeWidth >= Display.viewWidth / 10) {
					wipeWidth = Display.viewWidth / 10;
					wipeDone = true;
				}

				for (int i = 0; i < 10; ++i) {
					g.fillRect(i * 24, 0, wipeWidth, Display.viewHeight);
				}

				if (wipeDone) {
					wipeWidth = 0;
				}
			} else {
				g.setColor(0x000000);

				if (++wipeWidth >= Display.viewWidth / 10) {
					wipeWidth = Display.viewWidth / 10;
					Display.wipeActive = false;
					wipeDone = false;
					wipeWidth = 0;
				}

				for (int i = 0; i < 10; ++i) {
					g.fillRect(i * 24, 0, 24 - wipeWidth, Display.viewHeight);
				}
			}
		}
		
		// The top bar is drawn at y = penY - 30, so penY of its 30 px are visible. The bottom bar
		// shows the same amount, and both slide one pixel per frame.
		if (Display.letterboxActive) {
			g.setColor(0x000000);
			this.penY = this.penY < this.maxPenHeight ? this.penY + 1 : this.maxPenHeight;
			g.fillRect(0, -this.maxPenHeight + this.penY, Display.screenWidth, this.maxPenHeight);
			g.fillRect(0, Display.screenHeight - this.penY, Display.screenWidth, this.maxPenHeight);
		} else {
			g.setColor(0x000000);
			this.penY = this.penY >= 0 ? this.penY - 1 : 0;
			g.fillRect(0, -this.maxPenHeight + this.penY, Display.screenWidth, this.maxPenHeight);
			g.fillRect(0, Display.screenHeight - this.penY, Display.screenWidth, this.maxPenHeight);
		}
		
		// Reveals at most charsShown characters of the current page, one page of linesPerPage
		// lines starting at lineOffset.
		if (Display.typewriterActive) {
			++charsShown;
			g.setColor(0xFFFFFF);
			int x = textBaseX;
			int y = textBaseY;
			int lineHeight = g.getFont().getHeight();
			int charCount = 0;

			for (int i = 0; i < this.lineOffset; ++i) {
				Display.textLines[i].length();
			}

			// The labelled break leaves both loops once the revealed count is reached.
			lines:
			for (int i = this.lineOffset; i < Display.textLines.length && i < this.lineOffset + GameMain.linesPerPage; ++i) {
				for (int j = 0; j < Display.textLines[i].length(); ++j) {
					char c = Display.textLines[i].charAt(j);
					g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
					x += g.getFont().charWidth(c);
					++charCount;

					if (charCount == GameMain.charsShown) {
						break lines;
					}
				}

				x = textBaseX;
				y += lineHeight;
			}
		}
		
		// renderPendingEffects is skipped on menu-type screens and while gameState.mode is 1.
		if (this.gameState.level.keypadSheet != null && !this.currentState.equals(this.runner) && !this.currentState.equals(this.helpState) && !this.currentState.equals(this.menuState) && !this.currentState.equals(this.worldMapState) && !this.currentState.equals(this.gameCentreState) && this.gameState.mode != 1) {
			this.gameState.renderPendingEffects(g);
		}
		
		// Each active step draws its hint while its entry is 0 or 1; step 0 draws only while its
		// entries are 0. Hint animations depend on heroKind, so with heroKind 2, step 2 uses
		// animation 45 and step 4 uses 37 + 4 = 41.
		if (this.tutorialActive) {
			if (this.tutorialGroups[0]) {
				for (int i = 0; i < 2; ++i) {
					switch (this.keyStates[i]) {
					case 0:
						if (this.hintSheets[i] != null) {
							this.hintSheets[i].setAnimation(35 + i, -1);
							this.hintSheets[i].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
						}
			            continue;
		
					case 1:
						continue;
			
					default:
						continue;
					}
				}
			}
			
			if (this.tutorialGroups[1]) {
				switch (this.keyStates[2]) {
				case 0:
					if (this.hintSheets[2] != null) {
						this.hintSheets[2].setAnimation(5, -1);
						// Actor position minus the camera gives the hint's screen position, so it
						// follows the actor.
						this.hintSheets[2].draw(g, Display.activeActor.posX - this.gameState.level.cameraX, Display.activeActor.posY - this.gameState.level.cameraY);
					}
		            break;

				case 1:
					if (this.hintSheets[2] != null) {
						this.hintSheets[2].setAnimation(5, -1);
						this.hintSheets[2].draw(g, Display.activeActor.posX - this.gameState.level.cameraX, Display.activeActor.posY - this.gameState.level.cameraY);
					}
		            break;

				default:
				}
			}
			
			if (this.tutorialGroups[2]) {
				switch (this.keyStates[3]) {
				case 0:
					if (this.hintSheets[3] != null) {
						this.hintSheets[3].setAnimation(43 + Constants.heroKind, -1);
						this.hintSheets[3].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
					}
		            break;

				case 1:
					if (this.hintSheets[3] != null) {
						this.hintSheets[3].setAnimation(43 + Constants.heroKind, -1);
						this.hintSheets[3].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
					}
		            break;

				default:
				}
			}
			
			if (this.tutorialGroups[3]) {
				for (int i = 4; i < 7; ++i) {
					switch(this.keyStates[i]){
					case 0:
						if (this.hintSheets[i] != null) {
							// Entries 4 to 6 map to animations 32 to 34.
							this.hintSheets[i].setAnimation(28 + i, -1);
							this.hintSheets[i].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
						}
			            continue;

					case 1:
						if (this.hintSheets[i] != null) {
							this.hintSheets[i].setAnimation(28 + i, -1);
							this.hintSheets[i].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
						}
					}
				}
			}
			
			if (this.tutorialGroups[4]) {
				switch(this.keyStates[7]){
				case 0:
					if (this.hintSheets[7] != null) {
						this.hintSheets[7].setAnimation(37 + (Constants.heroKind << 1), -1);
						this.hintSheets[7].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
					}
		            break;

				case 1:
					if (this.hintSheets[7] != null) {
						this.hintSheets[7].setAnimation(37 + (Constants.heroKind << 1), -1);
						this.hintSheets[7].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
					}
		            break;

				default:
				}
			}
			
			if (this.tutorialGroups[5]) {
				switch(this.keyStates[8]){
				case 0:
					if (this.hintSheets[8] != null) {
						this.hintSheets[8].setAnimation(41, -1);
						this.hintSheets[8].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
					}
		            break;

				case 1:
					if (this.hintSheets[8] != null) {
						this.hintSheets[8].setAnimation(41, -1);
						this.hintSheets[8].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
					}
		            break;

				default:
				}
			}
			
			if (this.tutorialGroups[6]) {
				switch(this.keyStates[9]){
				case 0:
					if (this.hintSheets[9] != null) {
						this.hintSheets[9].setAnimation(40, -1);
						this.hintSheets[9].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
					}
		            break;

				case 1:
					if (this.hintSheets[9] != null) {
						this.hintSheets[9].setAnimation(40, -1);
						this.hintSheets[9].draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
					}
				}
			}
			
			if (this.overlay != null) {
				this.overlay.draw(g);
			}
		} else {
			// Dropped only once the tutorial has ended.
			this.overlay = null;
		}
		
		if (Display.talkActive) {
			if (talkSheet != null) {
				// Portraits 69 and 65 map to animations 33 and 34. Any other portrait value is
				// used directly as the animation index.
				if (MessageBox.portrait == 69) {
					talkSheet.setAnimation(33, -1);
				} else if (MessageBox.portrait == 65) {
					talkSheet.setAnimation(34, -1);
				} else {
					talkSheet.setAnimation(MessageBox.portrait, -1);
				}

				// In mode "AJ", only portraits 3, 69 and 65 are centred. The others are placed
				// relative to the active actor.
				if (MessageBox.mode.equals("AJ")) {
					if (MessageBox.portrait == 3 || MessageBox.portrait == 69 || MessageBox.portrait == 65) {
						talkSheet.draw(g, Display.screenWidth >> 1, Display.screenHeight >> 1);
					} else {
						talkSheet.draw(g, Display.activeActor.posX - (Display.viewWidth >> 1) - this.gameState.level.cameraX, Display.activeActor.posY);
					}
				} else {
					talkSheet.draw(g, Display.screenWidth >> 1, Display.screenHeight >> 1);
				}
			}

			// The talk box's positions are local, so the margins textBaseX/Y that prompts and
			// option menus use keep their values.
			int talkX = (Display.screenWidth >> 1) + textOffsets[0].x;
			int talkY = (Display.screenHeight >> 1) + textOffsets[0].y;
			this.drawTypewriterText(g, talkX, talkY);
			
			// In mode "AJ" the name is drawn 2 px above the talk text. Otherwise it is centred in
			// the textOffsets[1] box: a 60 px box and a 40 px name give a 10 px inset.
			if (!MessageBox.mode.equals("AJ")) {
				talkX = Display.screenWidth / 2 + textOffsets[1].x + (textOffsets[1].width - Display.font.stringWidth(Display.speakers[Display.speakerIndex].name)) / 2;
				talkY = (Display.screenHeight >> 1) + textOffsets[1].y;
			}
			
			g.setColor(0xFFFFFF);
			g.drawString(Display.speakers[Display.speakerIndex].name, talkX, talkY - 2, 0);
		} else if (Display.promptActive) {
			// The text starts textHeight - 5 px above the bottom, and the soft-key labels sit 5 px
			// above the bottom edge.
			this.drawTypewriterText(g, GameMain.textBaseX, Display.screenHeight - textHeight + textBaseY);
			TextDraw.drawString(g, Display.leftSoftLabel, GameMain.textBaseX, Display.screenHeight - textBaseY, Graphics.LEFT | Graphics.BOTTOM);
			TextDraw.drawString(g, Display.rightSoftLabel, Display.screenWidth - GameMain.textBaseX, Display.screenHeight - textBaseY, Graphics.RIGHT | Graphics.BOTTOM);
		} else if (Display.optionMenuActive) {
			// The block height counts the question lines, the options and one spare line, and the
			// block is centred. With 2 lines, 3 options, a 16 px line and a 320 px screen, the
			// height is 96 and the top is 112.
			int yPos = (Display.textLines.length + Display.options.length + 1) * Display.lineHeight;
			GameMain.linesPerPage = Display.textLines.length;
			this.drawTypewriterText(g, (Display.screenWidth >> 3) + GameMain.textBaseX, ((Display.screenHeight - yPos) >> 1) + GameMain.textBaseY);
			GameMain.linesPerPage = 3;
			
			for (int i = 0; i < Display.options.length; ++i) {
				// The option at the stored index is drawn red.
				int index = MessageBox.getOption(Ids.values[2]).getIndex();
				
				if (index == i) {
					g.setColor(0xFF0000);
				} else {
					g.setColor(0xffffff);
				}
				
				TextDraw.drawString(g, Display.options[i], Display.screenWidth >> 2, ((Display.screenHeight - yPos) >> 1) + (Display.lineHeight >> 1) + (Display.textLines.length + i) * Display.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		} else if (Display.creditsActive) {
			g.setColor(0x000000);
			g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
			g.setColor(0xffffff);
			
			for (int i = 0; i < Display.textLines.length; ++i) {
				// Only lines whose top lies strictly inside the screen are drawn.
				if (Display.creditsY + i * g.getFont().getHeight() > 0 && Display.creditsY + i * g.getFont().getHeight() < Display.screenHeight) {
					TextDraw.drawString(g, Display.textLines[i], Display.creditsX, Display.creditsY + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
				}
			}
			
			if (this.creditsSheet != null) {
				this.creditsSheet.setAnimation(0, -1);
				this.creditsSheet.draw(g, Display.screenWidth >> 1, Display.screenHeight >> 1);
			}
			
			this.scrollFrame = (this.scrollFrame + 1) % this.scrollRate;
			
			if (this.scrollFrame == 0) {
				Display.creditsY -= this.scrollStep;
			}
			
			// Credits stop on their own once the last line has scrolled above the top.
			if (Display.creditsY + Display.textLines.length * g.getFont().getHeight() < 0) {
				this.stopCredits();
			}
			
			g.setColor(0xFFFFFF);
			// Label drawn in the bottom-right corner while the credits run.
			TextDraw.drawString(g, "跳过", Display.screenWidth, Display.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	/**
	 * Opens the curtain fully at once: no top or left bar, and the right and bottom edges at the
	 * screen size.
	 */
	public final void resetCurtain() {
		this.scrollX = 0;
		this.scrollY = 0;
		this.scrollTargetX = 0;
		this.scrollTargetY = 0;
		this.curWidth = this.targetWidth = Display.screenWidth;
		this.curHeight = this.targetHeight = Display.screenHeight;
	}

	/**
	 * Moves each edge one pixel toward its target, then fills black outside the open area. With
	 * scrollX 10 and curHeight 300 on a 320 px screen, the top bar is 10 px, the bottom bar 20 px,
	 * and the side bars span y 10 to 300.
	 */
	private void drawCurtain(Graphics g) {
		if (this.scrollY < this.scrollTargetY) {
			this.scrollY++;
		} else if (this.scrollY > this.scrollTargetY) {
			this.scrollY--;
		}
		
		if (this.curWidth > this.targetWidth) {
			this.curWidth--;
		} else if (this.curWidth < this.targetWidth) {
			this.curWidth++;
		}
		
		if (this.scrollX < this.scrollTargetX) {
			this.scrollX++;
		} else if (this.scrollX > this.scrollTargetX) {
			this.scrollX--;
		}
		
		if (this.curHeight > this.targetHeight) {
			this.curHeight--;
		} else if (this.curHeight < this.targetHeight) {
			this.curHeight++;
		}
		
		g.setColor(0x000000);
		
		if (this.scrollX > 0) {
			g.fillRect(0, 0, Display.screenWidth, this.scrollX);
		}
		
		if (Display.screenHeight - this.curHeight > 0) {
			g.fillRect(0, this.curHeight, Display.screenWidth, Display.screenHeight - this.curHeight);
		}
		
		if (this.curHeight - this.scrollX > 0) {
			g.fillRect(0, this.scrollX, this.scrollY, this.curHeight - this.scrollX);
		}
		
		if (this.curHeight - this.scrollX > 0 && Display.screenWidth - this.curWidth > 0) {
			g.fillRect(this.curWidth, this.scrollX, Display.screenWidth - this.curWidth, this.curHeight - this.scrollX);
		}
	}
	
	/**
	 * Takes the head of the queue as currentDialog and stamps its start time. An empty queue
	 * clears dialogActive.
	 */
	public static void nextDialog() {
		if (Display.dialogQueue.size() != 0) {
			Display.dialogActive = true;
			DialogMessage dialog = (DialogMessage) Display.dialogQueue.elementAt(0);
			Display.currentDialog = dialog;
			Display.dialogDuration = dialog.duration;
			Display.dialogQueue.removeElement(dialog);
			Display.dialogStartTime = System.currentTimeMillis();
		} else {
			Display.dialogActive = false;
		}
	}
	
	/**
	 * Fills the whole screen, covering every layer drawn before it. flashTicks 4 draws A, B, A, B
	 * over four frames.
	 */
	public static void flashScreen(Graphics g) {
		if (flashTicks % 2 == 0) {
			g.setColor(flashColorA);
		} else {
			g.setColor(flashColorB);
		}
		
		g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
		flashTicks--;
	}

	/**
	 * Draws the first intro frame while the count is positive. After the count runs out it is
	 * reset to 0 and decremented, leaving -1.
	 */
	public static void drawIntro(Graphics g) {
		if (frameCount > 0) {
			introSprite.getFrame(0).draw(g, Display.viewWidth >> 1, Display.viewHeight >> 1);
		} else {
			frameCount = 0;
		}
		
		--frameCount;
	}
	
	/**
	 * The old screen is recorded before being released, and it is released before the new one
	 * loads. Passing the current screen with both flags on releases and reloads the same object.
	 */
	public final void setGameState(GameState2 newState, int transition, boolean removeCurrent, boolean initNew, boolean playMusic) {
		if(GameConfig.debugMode) {
			System.out.print("====SimpleGame.setGameState from" + this.currentState + " ");
		}

		this.previousState = this.currentState;
		this.currentState = newState;

		if(GameConfig.debugMode) {
			System.out.println("====to " + this.currentState);
		}

		if (removeCurrent) {
			if(GameConfig.debugMode) {
				System.out.println("====" + this.previousState + " clear");
			}
			this.previousState.release();
		}

		if (initNew) {
			if(GameConfig.debugMode) {
				System.out.println("====" + this.currentState + " init");
			}
			this.currentState.load();
		}

		// Transition 0 sets tickA to 40, 1 sets tickB to 72, 100 clears tickB, and 3 builds the
		// tile snapshot. -1 means no transition and clears slotDirty.
		if (transition != -1) {
			this.lastCommand = transition;
			
			switch (transition) {
			case 0:
			    this.tickA = 40;
			    break;

			case 1:
			    this.tickB = 72;
			    break;

			case 100:
			    this.tickB = 0;
			    break;

			case 3:
			    this.initTiles();
			}
		} else {
			this.slotDirty = false;
		}
		
		if (playMusic) {
			if (Display.enableSound) {
				this.playSound();
			}
		}

		Display.resetInput();
	}
	
	public final void releaseSound() {
		if(this.soundPlayer != null) {
			this.soundPlayer.stop();
			this.soundPlayer.close();
			this.soundPlayer = null;
		}
	}
	
	/** Leaves play for the title, the main menu. */
	public final void showTitle() {
		// Releases the current screen, loads the menu and restarts music.
		this.setGameState(this.menuState, -1, true, true, true);
	}

	/**
	 * Passing true stops the current screen from being painted.
	 */
	public final void setHideWorld(boolean visible) {
		this.hideWorld = visible;
	}
	
	/**
	 * Any previous player is stopped and closed first, so at most one exists. When Sound.create
	 * returns null, nothing plays.
	 */
	public final void playSound() {
		if (this.soundPlayer != null) {
			this.soundPlayer.stop();
			this.soundPlayer.close();
			this.soundPlayer = null;
		}

		this.soundPlayer = Sound.create(this, this.currentState);

		if (this.soundPlayer != null) {
			this.soundPlayer.play();
		}
		
		if(GameConfig.debugMode) {
			System.out.println("play");
		}
		System.out.println("Global.sound = " + Display.soundState);
	}

	/**
	 * Splits the screen into 24 px tiles, so 240 x 320 gives 10 x 13 tiles and leaves the last 8
	 * px of rows uncovered. The tile offsets come from random() % 10 - 5, which is -5 to 4 when
	 * random() is non-negative.
	 */
	private void initTiles() {
		this.tiles = new Bounds[Display.screenWidth / this.tileSize][Display.screenHeight / this.tileSize];

		for (int i = 0; i < this.tiles.length; ++i) {
			for (int j = 0; j < this.tiles[i].length; ++j) {
				this.tiles[i][j] = new Bounds();
				this.tiles[i][j].x = this.tileSize * i;
				this.tiles[i][j].y = this.tileSize * j;
				this.tiles[i][j].dx = Collision.random() % 10 - 5;
				this.tiles[i][j].dy = Collision.random() % 10 - 5;
			}
		}
		
		this.backBuffer = Image.createImage(Display.screenWidth, Display.screenHeight);
		// paintContent also advances per-frame counters such as charsShown, shake and flash, so
		// this snapshot steps them one extra time.
		this.paintContent(this.backBuffer.getGraphics());
	}
	
	/**
	 * Stops credits and frees their sprite sheet.
	 */
	private void stopCredits() {
		Display.creditsActive = false;
		
		if (this.creditsSheet != null) {
			this.creditsSheet.release();
			this.creditsSheet = null;
		}
	}
	
	/**
	 * totalChars counts the characters on earlier pages so colour runs carry across pages.
	 * colors[i] applies from colorBreaks[i] onward, and the breaks must be ascending. With breaks
	 * {0, 5} and 3 earlier characters the page starts in colors[0]; with 8, it starts in
	 * colors[1].
	 */
	private void drawTypewriterText(Graphics g, int textX, int textY) {
		++charsShown;
		g.setColor(0xffffff);
		int x = textX;
		int y = textY;
		int lineHeight = g.getFont().getHeight();
		int totalChars = 0;
		int charCount = 0;
		
		for (int i = 0; i < this.lineOffset; ++i) {
			totalChars += Display.textLines[i].length();
		}
		
		if (totalChars <= Display.colorBreaks[Display.colorBreaks.length - 1]) {
			for (int i = 0; i < Display.colorBreaks.length; ++i) {
				if (totalChars < Display.colorBreaks[i]) {
					g.setColor(Display.colors[i - 1]);
					break;
				}
			}
		} else {
			g.setColor(Display.colors[Display.colorBreaks.length - 1]);
		}
		
		for (int i = this.lineOffset; i < Display.textLines.length && i < this.lineOffset + GameMain.linesPerPage; ++i) {
			for (int j = 0; j < Display.textLines[i].length(); ++j) {
				for (int k = 0; k < Display.colorBreaks.length; ++k) {
					// Switches colour exactly at a break position inside the page.
					if (totalChars == Display.colorBreaks[k]) {
						g.setColor(Display.colors[k]);
						break;
					}
				}
				
				char c = Display.textLines[i].charAt(j);
				g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
				x += g.getFont().charWidth(c);
				++totalChars;
				++charCount;
				
				// charsShown counts only this page's characters, so the page stops there.
				if (charCount == GameMain.charsShown) {
					return;
				}
			}
			
			x = textX;
			y += lineHeight;
		}
	}
	
	public final void update() {
		// While a sub-game runs, every frame only checks its result. -1 and unlisted values keep
		// waiting.
		if (this.inBattleTransition) {
			Display.gameActive = true;

			switch (SubGameLoader.result) {
			// Results 2 and 5 apply the outcome for pendingState. Indexes 0, 2, 4 and 6 also set
			// their savedFlags entry so the save records it.
			case 2:
			case 5:
				switch (this.pendingState) {
				case 0:
					savedFlags[this.pendingState] = true;
					GameMain.saveRecords();
					GameMain.player.setMode(0);
					break;
				case 1:
					// Index 1 adds 3000 energy without setting a saved flag.
					Constants.addEnergy(3000);
					helpState.state = 0;
					GameMain.saveRecords();
					GameMain.player.setMode(0);
					break;
				case 2:
					helpState.state = 0;
					savedFlags[this.pendingState] = true;
					GameMain.saveRecords();
					GameMain.player.setMode(0);
					break;
				case 3:
					helpState.state = 0;
					runner.showPage(6, 15);
					gameState.mode = 0;
					GameMain.saveRecords();
					GameMain.player.setMode(0);
					break;
				case 4:
					helpState.state = 0;
					savedFlags[this.pendingState] = true;
					GameMain.saveRecords();
					GameMain.player.setMode(0);
					this.setGameState(gameState, -1, true, true, false);
					MapData map = MapState.load("/jifeidian", Display.activeActor, false);
					MapState.apply(map);
					break;
				case 5:
					runner.showPage(2, 3);
					Display.activeActor.frozen = false;
					GameConfig.showFps = true;
					GameMain.player.setMode(0);
					Display.activeActor.curAction = 0;
					Display.activeActor.changeHp(Display.activeActor.getMaxHp());
					Display.activeActor.changeMp(Display.activeActor.getMaxMp());
					gameState.mode = 0;
					break;
				case 6:
					savedFlags[this.pendingState] = true;
					GameMain.saveRecords();
					if (Display.activeActor.spriteSet != null) {
						Display.activeActor.spriteSet.release();
						Display.activeActor.spriteSet = null;
					}
					// Sets both weaponIndex and weaponLevels[2] to 1, so the stat tables below are
					// read at [2][1].
					Display.activeActor.weaponLevels[2] = Display.activeActor.weaponIndex = 1;
					Display.activeActor.spriteSet = new SpriteSheet(Display.activeActor.spriteSet, "/HERO_DJ1");
					Display.activeActor.setAction(0);
					Constants.heroKind = 2;
					Display.activeActor.attacking = false;
					Display.activeActor.weapon = WeaponData.loadWeaponData(0, 0, Constants.heroKind);
					MessageBox.show("获得收割者", true);
					Display.weaponSelected = true;
					Display.activeActor.shotCount = 0;
					Display.activeActor.reloadTime = 0;
					Display.activeActor.cooldownTime = 0;
					Display.activeActor.setPower(Display.activeActor.powerTable[Constants.heroKind][Display.activeActor.weaponLevels[Constants.heroKind]], 2);
					Display.activeActor.setRange(Display.activeActor.rangeTable[Constants.heroKind][Display.activeActor.weaponLevels[Constants.heroKind]], 2);
					Display.activeActor.setRate(Display.activeActor.rateTable[Constants.heroKind][Display.activeActor.weaponLevels[Constants.heroKind]], 2);
					this.gameState.level.hazard.state = false;
					this.gameState.level.hazard = null;
					GameMain.player.setMode(0);
					break;
				default:
				}
				this.inBattleTransition = false;
				this.loader = null;
				break;

			case 0:
			case 1:
			case 3:
			case 4:
				// The other results only restore state and music; index 0 also chooses between the
				// first-run path and returning to the menu.
				switch (this.pendingState) {
				case 0:
					if (Display.firstRun && !savedFlags[0]) {
						Display.firstRun = false;
						// First run without saved flag 0: instead of the menu, pendingAction 3 is
						// set on the loader.
						SubGameLoader.pendingAction = 3;
					} else {
						Display.letterboxActive = false;
						this.setGameState(this.menuState, -1, true, true, false);
					}

					if (Display.enableSound) {
						Sound.setEnabled(true);
						this.playSound();
					}
					break;
				case 1:
					this.helpState.state = 0;

					if (Display.enableSound) {
						Sound.setEnabled(true);
						this.playSound();
					}
					break;
				case 2:
					this.helpState.state = 0;

					if (Display.enableSound) {
						Sound.setEnabled(true);
						this.playSound();
					}
					break;
				case 3:
					this.helpState.state = 0;

					if (Display.enableSound) {
						Sound.setEnabled(true);
						this.playSound();
					}
					break;
				case 4:
					this.helpState.state = 0;

					if (Display.enableSound) {
						Sound.setEnabled(true);
						this.playSound();
					}
					break;
				case 5:
					if (Display.enableSound) {
						Sound.setEnabled(true);
						this.playSound();
					}
					break;
				case 6:
					if (Display.enableSound) {
						Sound.setEnabled(true);
						this.playSound();
					}

					Display.clearKeys();
				default:
				}
				
				this.inBattleTransition = false;
				this.loader = null;
				
				return;

			case -1:
			}

			return;
		} else if (this.paused) {
			return;
		}
		
		// A positive delay skips the whole frame, including the screen update.
		if (delayTicks > 0) {
			--delayTicks;
			return;
		} else if (Display.talkActive || Display.optionMenuActive || Display.creditsActive) {
			boolean nextLine = false;
			
			if (Display.talkActive) {
				// waitKey 0, 1, 7 or 9 needs that exact key code; 3 or 5 needs confirm. Any other
				// value never advances.
				switch (MessageBox.waitKey) {
				case 0:
				case 1:
				case 7:
				case 9:
					nextLine = Display.pressedKey() == MessageBox.waitKey;
			        break;
				case 3:
				case 5:
					nextLine = Display.isConfirm();
				}
				
				// A first confirm completes a partly shown page: lines of 10 and 8 characters give
				// maxChars 18. The next one moves lineOffset by linesPerPage, or closes the talk
				// on the last page.
				if (nextLine) {
					if (Display.isConfirm() || Display.isSelect()) {
						int currentLineLen = Display.textLines[this.lineOffset].length();
						int maxChars = currentLineLen;
						
						if (Display.textLines.length > this.lineOffset + 1) {
							maxChars = currentLineLen + Display.textLines[this.lineOffset + 1].length();
						}
						
						if (GameMain.charsShown < maxChars) {
							GameMain.charsShown = maxChars;
						} else if (this.lineOffset + GameMain.linesPerPage >= Display.textLines.length) {
							this.lineOffset = 0;
							
							if (GameMain.talkSheet != null) {
								GameMain.talkSheet.release();
								GameMain.talkSheet = null;
							}
							
							Display.talkActive = false;
						} else {
							GameMain.charsShown = 0;
							this.lineOffset += GameMain.linesPerPage;
							
							if(GameConfig.debugMode) {
								System.out.println("nextLine maxline=" + GameMain.linesPerPage + " start=" + this.lineOffset);
							}
						}
					} else if (Display.isSkip()) {
						this.lineOffset = 0;
						
						if (GameMain.talkSheet != null) {
							GameMain.talkSheet.release();
							GameMain.talkSheet = null;
						}
						
						Display.talkActive = false;
					}
				}
			} else if (Display.creditsActive) {
				if (Display.isCreditsSkip()) {
					this.stopCredits();
				} else {
					this.scrollStep = Display.isSkip() ? 2 : 1;
				}
			} else if (Display.optionMenuActive) {
				OptionState st = MessageBox.getOption(Ids.values[2]);
				
				if (Display.isUp()) {
					// Wraps around: with 3 options, up from 0 gives (0 + 3 - 1) % 3 = 2, and down
					// from 2 gives 0.
					st.setIndex((st.getIndex() + Display.options.length - 1) % Display.options.length);
				} else if (Display.isDown()) {
					st.setIndex((st.getIndex() + Display.options.length + 1) % Display.options.length);
				} else if (Display.isConfirm()) {
					Display.optionMenuActive = false;
				}
			}

			Display.resetInput();
			this.checkState();
			return;
		}
		
		// The map keeps updating unless a blocking dialog is showing.
		if (!Display.dialogActive || Display.currentDialog == null || !Display.currentDialog.blocking) {
			this.mapState.update();
		}

		this.checkState();
	}

	/**
	 * Holds back the screen update while loading. A blocking dialog also holds it until the
	 * dialog-skip key shows the next dialog.
	 */
	public final void checkState() {
		if (loadProgress < 100) {
			return;
		}

		if (Display.dialogActive && Display.currentDialog != null && Display.currentDialog.blocking) {
			if (Display.isDialogSkip()) {
				this.nextDialog();
				Display.resetInput();
			}
		} else {
			this.currentState.update();
		}
	}
	
	public final void quitGame() {
		// setCanvas must have been called first; otherwise this and repaintCanvas throw.
		this.canvas.requestQuit();
	}
	
	public final void setCanvas(GameEventListener runnable) {
		this.canvas = runnable;
	}
	
	public final void repaintCanvas() {
		this.canvas.repaint();
		this.canvas.serviceRepaints();
	}
	
	/**
	 * Music is released only when sound is on. paused makes update return early, but painting
	 * continues.
	 */
	public final void pause() {
		System.out.println(" 111    Global.enableSound ==================  " + Display.enableSound); 
		
		if (Display.enableSound) {
			this.releaseSound();
		}
		
		this.paused = true;
	}
	
	/**
	 * Restarts music for the current screen before update runs again.
	 */
	public final void resume() {
		System.out.println(" 222    Global.enableSound ==================  " + Display.enableSound);
		if (Display.enableSound) {
			this.playSound();
		}

		this.paused = false;
	}
	
	/**
	 * The operation code is ignored; only a result code of 0 shows the first message.
	 */
	public final void notify(int operation, ResponseInfo result) {
		if (result.getCode() == 0) {
			MessageBox.show("上传成功", true);
		} else {
			MessageBox.show("上传失败", true);
		}
	}

	/**
	 * gameState is an index from 0 to 6 into PayPoints and the pendingState branches of update.
	 * Music is stopped before the loader starts, and update keeps waiting until the loader posts a
	 * result.
	 */
	public final void startSubGame(int gameState) {
		if (Display.enableSound) {
			this.releaseSound();
			Display.soundState = 1;
		}

		Display.gameActive = false;
		this.pendingState = gameState;
		this.inBattleTransition = true;
		
		this.loader = new SubGameLoader(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, gameState, PayPoints.codes[gameState], PayPoints.names[gameState], 1, 0);
		
		this.loader.start();
	}

	/**
	 * Record layout: savedFlags, then Display.unlockFlags, one boolean byte each. The first save
	 * adds the record and later saves overwrite record 1. Failures are printed and swallowed, so
	 * the previous record stays.
	 */
	public static void saveRecords() {
		try {
			int i;
			RecordStore enID = RecordStore.openRecordStore(Display.recordStoreName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			for (i = 0; i < savedFlags.length; ++i) {
				dos.writeBoolean(savedFlags[i]);
			}
			
			for (i = 0; i < Display.unlockFlags.length; ++i) {
				dos.writeBoolean(Display.unlockFlags[i]);
				System.out.println("  save   ============ i" + i + " , " + Display.unlockFlags[i]);
			}

			byte[] buf = baos.toByteArray();

			if (enID.getNumRecords() == 0) {
				enID.addRecord(buf, 0, buf.length);
			} else {
				enID.setRecord(1, buf, 0, buf.length);
			}

			dos.close();
			baos.close();
			enID.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads in the same order saveRecords writes. With an empty store, getRecord(1) throws, the
	 * exception is caught, and the flags keep their values. A shorter record stops at the first
	 * missing byte, and flags already read keep their new values.
	 */
	public static void loadRecords() {
		try {
			RecordStore rs = RecordStore.openRecordStore(Display.recordStoreName, true);
			byte[] buf2 = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(buf2);
			DataInputStream dis = new DataInputStream(bais);

			for (int i = 0; i < savedFlags.length; ++i) {
				savedFlags[i] = dis.readBoolean();
			}

			for (int i = 0; i < Display.unlockFlags.length; ++i) {
				Display.unlockFlags[i] = dis.readBoolean();
				System.out.println("  load   ============ i" + i + " , " + Display.unlockFlags[i]);
			}

			System.out.println("   sms_save =============================**********************  " + savedFlags[0]);

			if (GameConfig.debugMode) {
				System.out.println("loadsms");
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Taps become key -5 when text waits for confirm (waitKey 3 or 5) or a blocking dialog is
	 * showing. During the tutorial gameState also receives the tap.
	 */
	public final void onPointerPressed(int x, int y) {
		this.currentState.handlePointer(x, y);
		
		if (Display.talkActive || Display.optionMenuActive || Display.promptActive || Display.creditsActive) {
			if (MessageBox.waitKey == 5 || MessageBox.waitKey == 3) {
				this.pressKey(-5);
			}
		}
		
		if (Display.dialogActive && Display.currentDialog != null && Display.currentDialog.blocking) {
			this.pressKey(-5);
		}

		if (this.tutorialActive) {
			this.gameState.handlePointer(x, y);
		}
	}
	
	public final void onPointerReleased(int x, int y) {
		this.currentState.stop();
	}
}
