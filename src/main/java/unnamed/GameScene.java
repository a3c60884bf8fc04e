/*
 * Runs the in-level play screen. update advances one frame according to mode, which is normal
 * play, the revive prompt or one of two yes/no prompts, and paint draws the matching screen. The
 * heroes live in partner; setActiveActor makes one the leader and chains the others behind it as
 * followers, and it publishes that hero through the static Display fields, which update, paint and
 * the HUD read every frame. initHeroes, reached through enterMap, reset or prepare, must run
 * before update or paint, since both dereference partner[heroIndex] and Display.activeActor.
 * startEffect builds the weather buffers that renderWorld draws from, and onEvent and readData
 * write and read the same fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One scene object holds the level, the heroes, the frame timers and the weather state; the static
 * appear and enabled flags are shared by every instance.
 */
public final class GameScene implements GameStateBase
{
	public GameMain gameMain;
	public Level level;
	private int overTicks = 400;
	public boolean showOver = false;
	/**
	 * Index into partner of the hero under control. It is also the first value onEvent writes, and
	 * it keeps its value across initHeroes.
	 */
	public int heroIndex;
	private int transformCoolTicks = 105;
	public boolean transformCooling;
	private int skillCoolTicks = 105;
	public boolean skillCooling;
	/**
	 * Frames left before Display.hudFlash is cleared; it counts down from 20 and is then restored
	 * to 20 for the next flash.
	 */
	private int hudFlashTimer = 20;
	/**
	 * The item effect flag stays on for 10 frames, counted upward by itemEffectTimer, and update
	 * then clears it.
	 */
	public boolean showItemEffect;
	private int itemEffectTimer;
	public PopupEffect popup;
	/**
	 * While appear is true and popup is set, update moves popup along its arc each frame. Phase 1
	 * clears appear once the popup's sprite finishes.
	 */
	public static boolean appear = false;
	/**
	 * The heroes, heroCount entries long (one entry with the shown value 1). The array is null
	 * until initHeroes and is set back to null by reset.
	 */
	public Constants[] partner;
	public HeroMenu heroMenu;
	public int mode;
	public static boolean enabled = false;
	/**
	 * Attack taps counted during a QTE, from 0 to 3. A fourth tap ends the QTE, and renderWorld
	 * draws the value as a bar 6 px per tap.
	 */
	private int qteProgress;
	/**
	 * Set to 3 on every QTE tap and decremented each frame. Once it is below zero, each further
	 * frame without a tap removes one from qteProgress.
	 */
	private int qteDecayTimer;
	/**
	 * Size given to partner when initHeroes first creates it.
	 */
	private int heroCount = 1;
	/**
	 * Selected row of the mode 2 and mode 3 prompts, always 0 or 1. In mode 3 paint also uses it
	 * as the index of the rect that places the cursor.
	 */
	private int promptChoice;
	/**
	 * Counts the frames GameConfig.drawMap has been on; on the 51st frame it turns the flag off
	 * again.
	 */
	private int mapDrawTicks = 0;
	/**
	 * Pixel widths of the HP and MP bars, indexed by Display.slotA and Display.slotB, so both
	 * slots must stay within 0 to 4.
	 */
	private int[] barLengths;
	/**
	 * While the countdown is on, setting this shows Constants.countdownIntro for 20 frames, timed
	 * by countdownIntroTicks.
	 */
	public boolean displayCountdown;
	private int countdownIntroTicks;
	/**
	 * Weather drawn by renderWorld; the shown branches handle 1 to 3 and draw nothing for any
	 * other value.
	 */
	private int weatherType;
	/**
	 * The k argument of startEffect, which scales particleCount.
	 */
	private int emitMax;
	/**
	 * The t argument of startEffect: rain slant, the base snow drift or the fog speed.
	 */
	private int wind;
	/**
	 * Particles in use for the current weather: emitMax times 10 for rain, times 64 for snow and
	 * times 2 for fog.
	 */
	private int particleCount;
	/**
	 * Rain drops are minDropLength plus a random value below dropLengthRange pixels long, and
	 * slant tilts them.
	 */
	private int minDropLength;
	private int dropLengthRange;
	private int slant;
	/**
	 * Per-drop splash state for rain: where the last drop ended and how many frames its splash has
	 * left.
	 */
	private int[] splashX;
	private int[] splashY;
	private int[] splashTicks;
	/**
	 * Per-flake snow state. flakeDir picks leftward drift, flakeDrift is the pixels per frame
	 * sideways, flakeSpeed the fall rate and flakeSize 0 or 1.
	 */
	private boolean[] flakeDir;
	private int[] flakeX;
	private int[] flakeY;
	private int[] flakeDrift;
	private int[] flakeSpeed;
	private int[] flakeSize;
	/**
	 * Frame counter from 0 to 18; snow directions are re-rolled when it comes back to 0.
	 */
	private int flakeFrame;
	/**
	 * Fog images: fogTile covers the screen and fogLeft or fogRight is the image of each drifting
	 * patch, chosen by fogIsLeft.
	 */
	private Image fogTile;
	private Image fogLeft;
	private Image fogRight;
	private int[] fogX;
	private int[] fogY;
	private boolean[] fogIsLeft;
	/**
	 * Pixels each fog patch moves right per frame; a negative value moves the patches left.
	 */
	private int fogSpeed;
	/**
	 * Frames left in a snow gust, and the direction all flakes shift during it.
	 */
	private int driftTimer;
	private int driftDirection;
	/**
	 * Touch areas for the two soft-key labels of the revive prompt, each as {left, top, right,
	 * bottom}.
	 */
	private int[][] buttonHitRects;
	/**
	 * One highlight flag per touch-keypad button, indexed by the ids markPressed receives (0 to
	 * 10).
	 */
	private boolean[] pressed;
	/**
	 * keypadSheet frame that shows each button pressed. renderPendingEffects adds an offset for
	 * the hero kind to entries 6 and 8.
	 */
	private int[] pressedFrames;

	/**
	 * Builds the fixed tables, the heroMenu and the level, but no heroes. The soft-key rects use
	 * the canvas size read at construction.
	 */
	public GameScene(GameMain g)
	{
		barLengths = new int[] {33, 41, 50, 58, 66};
		displayCountdown = false;
		buttonHitRects = new int[][]
			{
				{
					0, Display.canvasHeight - 70, // bottom-left soft key
					70, Display.canvasHeight
				}
				,
				{
					Display.canvasWidth - 70, Display.canvasHeight - 70, // bottom-right soft key
					Display.canvasWidth, Display.canvasHeight
				}
			};
		pressed = new boolean[]
			{
				false, false, false, false, false,
				false, false, false, false, false,
				false
			};
		pressedFrames = new int[]
			{
				2, 4, 8, 6, 10,
				12, 16, 14, 21, 29,
				27
			};
		// gameMain must be set before HeroMenu and Level are constructed, since both receive this
		// scene.
		gameMain = g;
		heroMenu = new HeroMenu(this);
		// Level is built after heroMenu and receives this scene; partner stays null until
		// initHeroes, so getActiveActor returns null before then.
		level = new Level(this);
		mode = 0;
	}

	/**
	 * Returns the hero at heroIndex, or null before initHeroes and after reset clears partner.
	 */
	public final Actor getActiveActor()
	{
		if (partner == null) return null;
		return partner[heroIndex];
	}

	/**
	 * Makes hero v the leader: it becomes active, takes action 0 and has no leader. Every other
	 * hero, in array order, takes action 4 and follows the hero before it in the chain. For
	 * example, with three heroes and v = 1, hero 0 follows hero 1 and hero 2 follows hero 0.
	 */
	private void setActiveActor(int v)
	{
		if (GameConfig.debugMode) {
			System.out.println("==================setMainHero " + v);
		}
		heroIndex = v;
		Constants hero = partner[v];
		Actor b = hero;
		hero.active = true;
		b.setAction(0);
		b.setLeader(null);
		for (int i = 0; i < partner.length; i++)
		{
			if (v == i) continue;
			if (GameConfig.debugMode) {
				System.out.println(partner[i].displayName + " follow " + b.displayName);
			}
			partner[i].setAction(4);
			partner[i].setLeader(b);
			// Moving b along makes each follower the leader of the next, so the heroes form a line
			// instead of all trailing the leader.
			b = partner[i];
		}
		// Display mirrors the choice so that code reading only Display sees the same active hero.
		Display.activeHeroIndex = v;
		Display.activeActor = partner[v];
	}

	/**
	 * Called once per frame. mode 0 is normal play, 1 the revive prompt, 2 the buy-grenades
	 * prompt, 3 the save prompt; paint draws the matching screen.
	 */
	public final void update()
	{
		switch (mode)
		{
		case 0:
			// level.reset runs on every frame of play in which both Display.t4 and Display.Twipe
			// are 0.
			if (Display.t4 == 0 && Display.Twipe == 0)
			{
				level.reset();
			}
			if (GameConfig.drawMap)
			{
				mapDrawTicks++;
				if (mapDrawTicks > 50)
				{
					mapDrawTicks = 0;
					GameConfig.drawMap = false;
				}
			}

			// move the platforms back and forth inside their ranges
			if (level.movingPlatforms != null)
			{
				for (int idx = 0; idx < level.movingPlatforms.length; idx++)
				{
					// Each platform moves within ranges[rangeIndex], read as {x0, y0, x1, y1}.
					MovingPlatform p = level.movingPlatforms[idx];
					int x0 = p.ranges[p.rangeIndex][0];
					int y0 = p.ranges[p.rangeIndex][1];
					int x1 = p.ranges[p.rangeIndex][2];
					int y1 = p.ranges[p.rangeIndex][3];

					// A platform only moves on an axis whose range start and end differ. It turns
					// back one step before the bound: with y0=0, y1=100 and speed_y=4, it flips
					// direction once y passes 96.
					if (p.ranges[p.rangeIndex][1] != p.ranges[p.rangeIndex][3])
					{
						if (p.movingDown)
						{
							p.y += p.speed_y;
							if (p.y > y1 - p.speed_y)
							{
								p.movingDown = false;
							}
						}
						else
						{
							p.y -= p.speed_y;
							if (p.y < y0 + p.speed_y)
							{
								p.movingDown = true;
							}
						}
					}

					// The horizontal axis follows the same rule: with x0 = 10, x1 = 50 and speed_x
					// = 5, a platform moving right turns back once x passes 45.
					if (p.ranges[p.rangeIndex][0] != p.ranges[p.rangeIndex][2])
					{
						if (p.movingRight)
						{
							p.x += p.speed_x;
							if (p.x > x1 - p.speed_x)
							{
								p.movingRight = false;
							}
						}
						else
						{
							p.x -= p.speed_x;
							if (p.x < x0 + p.speed_x)
							{
								p.movingRight = true;
							}
						}
					}
				}
			}

			// While the hazard's state is true, every rect of its current frame is tested against
			// each type-0 rect of the active hero's current frame, in world coordinates. An
			// overlap while the attack key is held, outside action 41, calls startSubGame(6) once
			// for each overlapping pair.
			if (level.hazard != null)
			{
				Obs obs1 = level.hazard;
				if (obs1.state)
				{
					Rect[] preJ = obs1.spr.currentFrame().getCurrentRect();
					Rect[] rect = Display.activeActor.spriteSet.currentFrame().getCurrentRect();

					for (int h = 0; h < preJ.length; h++)
					{
						for (int tmp = 0; tmp < rect.length; tmp++)
						{
							if (rect[tmp].type == 0
									&& Collision.containsRect(Display.activeActor.posX + rect[tmp].x, Display.activeActor.posY + rect[tmp].y, rect[tmp].width, rect[tmp].height, obs1.x + preJ[h].x, obs1.y + preJ[h].y, preJ[h].width, preJ[h].height)
									&& Display.isAttackKey() && Display.activeActor.curAction != 41)
							{
								GameMain.instance.startSubGame(6);
							}
						}
					}
				}
			}

			if (appear && popup != null)
			{
				// Phase 0 is a flight arc. The power rises by 4 per frame up to weight, then falls
				// by 4 per frame; once it is at or below -24, jump grows by 3 per frame and the
				// arc ends in phase 1 when jump reaches 12. With weight 10, for example, power
				// goes 4, 8, then 12, which is clamped to 10 and starts the flight.
				switch (popup.phase)
				{
				case 0:
					if (!popup.onFly)
					{
						popup.power += 4;
						if (popup.power > popup.weight)
						{
							popup.power = popup.weight;
							popup.onFly = true;
						}
					}
					else
					{
						popup.power -= 4;
						if (popup.power <= -24)
						{
							popup.jump += 3;
							if (popup.jump >= 12)
							{
								popup.onFly = false;
								popup.phase = 1;
							}
						}
					}
					if (popup.onFly)
					{
						if (popup.power >= 0)
						{
							if (popup.power > 0)
							{
								popup.y += popup.power;
							}
							else
							{
								popup.y += 4;
							}
						}
						else if (popup.jump == 0)
						{
							popup.y -= popup.power;
						}
					}
					else
					{
						popup.y -= popup.power;
					}

					// Orientation 3 moves the popup toward larger x, and any other orientation
					// moves it toward smaller x. The step is volume until jump starts growing,
					// then jump.
					if (popup.orientation == 3)
					{
						if (popup.jump == 0)
						{
							popup.x += popup.volume + popup.jump;
						}
						else
						{
							popup.x += popup.jump;
						}
					}
					else
					{
						if (popup.jump == 0)
						{
							popup.x -= popup.volume + popup.jump;
						}
						else
						{
							popup.x -= popup.jump;
						}
					}
					break;
				// Phase 1 waits for the popup's animation to finish, then hides it and clears
				// appear.
				case 1:
					if (popup.spriteSet.isFinish())
					{
						appear = false;
						popup.active = false;
					}
					break;
				default:
					break;
				}
			}

			// Every actor in level.actorList acts once per frame, in list order, before input is
			// handled.
			for (Actor actor = level.actorList.head; actor != null; actor = actor.nextActor)
			{
				actor.act(level);
			}

			// A pending action of 2 returns to the title only once actionReady is set, and it is
			// cleared so it fires once.
			if (Display.pendingAction == 2 && Display.actionReady) {
				gameMain.showTitle();
				Display.pendingAction = 0;
			}

			// Triggers are tried in the order they were added, and only while the hero is on the
			// ground. The first whose check returns true ends the loop, so at most one trigger
			// fires per frame.
			if (Display.actionA || Display.actionB) {
				for (int j = 0; j < level.triggers.size(); j++)
				{
					Trigger i = (Trigger) level.triggers.elementAt(j);
					if (getActiveActor().isGrounded() && i.check(this)) {
						break;
					}
				}
			}
			// Pressing up or down while the hero's moveMode is 1 or 2 passes the hero's position
			// to level.followHero.
			if ((Display.isDown() || Display.isUp()) && (Display.activeActor.moveMode == 1 || Display.activeActor.moveMode == 2))
			{
				level.followHero(partner[heroIndex].posX, partner[heroIndex].posY);
			}

			// The countdown loses one tick per frame, and at 0 it switches off and its number is
			// cleared.
			if (Display.countdownOn && --Display.countdownTicks <= 0)
			{
				Display.countdownTicks = 0;
				Display.countdownOn = false;
				Display.countdownNumber = 0;
			}

			// Decay runs before this frame's input. A tap sets the timer to 3, so it reads 2, 1
			// and 0 on the next frames, and the fourth frame without a tap starts taking one from
			// qteProgress each frame.
			if (Display.activeActor.qteOn)
			{
				qteDecayTimer--;
				if (qteDecayTimer < 0)
				{
					qteProgress--;
					if (qteProgress < 0)
					{
						qteProgress = 0;
					}
				}
			}
			// overTicks, transformCoolTicks and skillCoolTicks are one-shot display timers: showOver
			// lasts 400 frames and transformCooling/skillCooling 105, then reset for the next use.
			if (showOver)
			{
				overTicks--;
				if (overTicks <= 0)
				{
					showOver = false;
					overTicks = 400;
				}
			}

			if (transformCooling)
			{
				transformCoolTicks--;
				if (transformCoolTicks <= 0)
				{
					transformCoolTicks = 105;
					transformCooling = false;
				}
			}

			if (skillCooling)
			{
				skillCoolTicks--;
				if (skillCoolTicks <= 0)
				{
					skillCoolTicks = 105;
					skillCooling = false;
				}
			}

			// Display.hudFlash is switched off after 20 frames.
			if (Display.hudFlash)
			{
				hudFlashTimer--;
				if (hudFlashTimer <= 0)
				{
					hudFlashTimer = 20;
					Display.hudFlash = false;
				}
			}

			// The hero's blink flag is switched off after 10 frames.
			if (Display.activeActor.blinking)
			{
				Display.activeActor.blink++;
				if (Display.activeActor.blink >= 10)
				{
					Display.activeActor.blink = 0;
					Display.activeActor.blinking = false;
				}
			}

			// Unless savedFlags[2] is set, every 10th frame spent transformed costs 30 MP; at 0 MP
			// the hero is reset and sub game 2 starts.
			if (!GameMain.savedFlags[2] && Display.activeActor.transformed && ++Display.drainTicks % 10 == 0)
			{
				Display.activeActor.changeMp(-30);
				if (Display.activeActor.mp() <= 0)
				{
					// Clearing the counter makes the next transform start a full 10-frame count
					// before its first drain.
					Display.drainTicks = 0;
					Display.activeActor.transform(level);
					gameMain.startSubGame(2);
				}
			}
			// The warning text shows for 15 frames while Display.blink climbs to 15. The lock that
			// follows stops new warnings from starting until warningLockTicks runs out, and the
			// lock is reset to 100 each time it ends.
			if (Display.blinkOn && ++Display.blink >= 15)
			{
				Display.blink = 0;
				Display.blinkOn = false;
				Display.warningLocked = true;
			}

			if (Display.warningLocked && --Display.warningLockTicks <= 0)
			{
				Display.warningLockTicks = 100;
				Display.warningLocked = false;
			}

			// The item effect flag is cleared on its 10th frame.
			if (showItemEffect)
			{
				itemEffectTimer++;
				if (itemEffectTimer >= 10)
				{
					itemEffectTimer = 0;
					showItemEffect = false;
				}
			}

			if (gameMain.tutorialActive)
			{
				gameMain.updateTutorial();
			}
			// && binds tighter than ||. Input is handled when actionB is set, or when actionA is
			// set and the hero has 0 stamina, 0 staminaCost, is not busy and has a spriteSet.
			if (Display.actionA && partner[heroIndex].stamina == 0 && partner[heroIndex].staminaCost == 0
					&& !partner[heroIndex].isBusy() && partner[heroIndex].spriteSet != null || Display.actionB)
			{
				if (!Display.isAuto)
				{
					if (Display.activeActor.curAction != 41)
					{
						// At or below half HP an item is used automatically. For example, with max
						// HP 200 it triggers at 100. Slot 2 is preferred when its counter is 2,
						// then slot 1 when its counter is 1, then slot 0 when its counter is 0 and
						// its quick count is positive. Each pass of the loop whose own counter is
						// non-negative runs the same test.
						if (Display.activeActor.hp() <= Display.activeActor.getMaxHp() / 2)
						{
							for (int x = 0; x < gameMain.runner.itemCounters.length; x++)
							{
								if (gameMain.runner.itemCounters[x] >= 0)
								{
									if (gameMain.runner.itemCounters[2] == 2)
									{
										gameMain.runner.useItem(2, 1, false, true);
									}
									else if (gameMain.runner.itemCounters[1] == 1)
									{
										gameMain.runner.useItem(1, 1, false, true);
									}
									else if (gameMain.runner.quickCounters[0] > 0 && gameMain.runner.itemCounters[0] == 0)
									{
										gameMain.runner.useItem(0, 1, false, true);
									}
								}
							}
						}

						// The MP check works the same way with slotCounters, and it prefers items
						// 5, 4 and 3 in that order.
						if (Display.activeActor.mp() <= Display.activeActor.getMaxMp() / 2)
						{
							for (int x = 0; x < gameMain.runner.slotCounters.length; x++)
							{
								if (gameMain.runner.slotCounters[x] > 0)
								{
									if (gameMain.runner.slotCounters[2] == 5) {
										gameMain.runner.useItem(5, 1, false, true);
									} else if (gameMain.runner.slotCounters[1] == 4) {
										gameMain.runner.useItem(4, 1, false, true);
									} else if (gameMain.runner.slotCounters[0] == 3) {
										gameMain.runner.useItem(3, 1, false, true);
									}
								}
							}
						}
					}
				}
				else
				{
					// In auto mode nothing is spent. At or below half HP the hero gains a full max
					// HP, and when MP is at least 100 below its maximum the hero gains a full max
					// MP. With max MP 300, for example, 200 MP refills but 201 does not.
					if (Display.activeActor.hp() <= Display.activeActor.getMaxHp() / 2)
					{
						Display.activeActor.changeHp(Display.activeActor.getMaxHp());
					}
					if (Display.activeActor.mp() <= Display.activeActor.getMaxMp() - 100)
					{
						Display.activeActor.changeMp(Display.activeActor.getMaxMp());
					}
				}

				// Outside auto mode and action 41, cancel switches to the runner state and confirm
				// to the world map state.
				if (Display.isCancel())
				{
					if (!Display.isAuto && Display.activeActor.curAction != 41) {
						gameMain.setGameState(gameMain.runner, -1, false, true, false);
					}
				}
				else if (Display.isConfirm() && !Display.isAuto && Display.activeActor.curAction != 41)
				{
					gameMain.setGameState(gameMain.worldMapState, -1, false, true, false);
				}

				// The left jump is tested apart from the else-if chain below, so it can act in the
				// same frame as one of those keys.
				if (Display.isJumpLeftKey() && !Display.activeActor.transformed)
				{
					partner[heroIndex].jumpLeft();
				}

				// Only the first matching key in this chain acts each frame: right, left, up,
				// down, right jump, skill, weapon, grenade, attack, then transform.
				if (Display.isRight())
				{
					// walkRight is not called again while the hero already faces orientation 3 and
					// is in action 2; walkLeft below uses orientation 2.
					if (!Display.activeActor.transformed && (partner[heroIndex].orientation != 3 || partner[heroIndex].curAction != 2))
					{
						partner[heroIndex].walkRight();
					}
				}
				else if (Display.isLeft())
				{
					if (!Display.activeActor.transformed && (partner[heroIndex].orientation != 2 || partner[heroIndex].curAction != 2))
					{
						partner[heroIndex].walkLeft();
					}
				}
				else if (Display.isUp())
				{
					// Up climbs when the hero is untransformed and calls climbDown when
					// transformed; down does the same with sneak and standUp.
					if (!Display.activeActor.transformed) {
						partner[heroIndex].climbUp(level);
					} else {
						partner[heroIndex].climbDown(level);
					}
				}
				else if (Display.isDown())
				{
					if (!Display.activeActor.transformed)
					{
						partner[heroIndex].sneak(level);
					}
					else
					{
						partner[heroIndex].standUp(level);
					}
				}
				else if (Display.isJumpRightKey())
				{
					if (!Display.activeActor.transformed)
					{
						partner[heroIndex].jumpRight();
					}
				}
				else if (Display.isSkill() && GameMain.keyStates[7] == 2)
				{
					if (!Display.activeActor.transformed && !Display.activeActor.qteOn)
					{
						if (!skillCooling)
						{
							// If MP is below this hero kind's skill cost, the "not enough stamina"
							// warning (condition 0) is shown. While skillCooling is on, the cooldown
							// warning (condition 3) is shown instead.
							if (Display.activeActor.mp() >= Display.activeActor.skillCost[Constants.heroKind])
							{
								partner[heroIndex].useSkill(level);
							}
							else if (!Display.warningLocked)
							{
								Display.blinkOn = true;
								Display.condition = 0;
							}
						}
						else if (!Display.warningLocked)
						{
							Display.blinkOn = true;
							Display.condition = 3;
						}
					}
				}
				else if (Display.isWeaponKey() && GameMain.keyStates[3] == 2)
				{
					if (!Display.activeActor.transformed)
					{
						partner[heroIndex].switchWeapon(level);
					}
				}
				else if (Display.isGrenadeKey() && GameMain.keyStates[8] == 2)
				{
					partner[heroIndex].throwGrenade();
				}
				else if (Display.isAttackKey())
				{
					// A transformed hero always uses heavyAttack. Otherwise the press counts as a
					// QTE tap, starts a QTE with state 30 when canQte is set, or attacks unless
					// the hero is in action 54.
					if (!Display.activeActor.transformed)
					{
						if (Display.activeActor.qteOn)
						{
							qteDecayTimer = 3;
							qteProgress++;
							// Four taps without decay end the QTE: the flags are cleared and the
							// hero returns to state 0.
							if (qteProgress >= 4) {
								qteProgress = 0;
								Display.activeActor.qteStarted = false;
								Display.activeActor.qteOn = false;
								Display.activeActor.setState(0);
							}
							// Consuming the input keeps one press from counting as a tap on more
							// than one frame.
							Display.consumeInput();
						}
						else if (Display.activeActor.canQte)
						{
							if (Display.activeActor.curAction != 30)
							{
								partner[heroIndex].setState(30);
								partner[heroIndex].setQteKey(Display.activeActor.qteKeys[Constants.heroKind]);
								Display.activeActor.qteStarted = true;
								Constants.qteKind = true;

								// The QTE sheet is loaded on demand. renderLoading frees it and
								// sets it to null when its animation ends, so the next QTE loads
								// it again.
								if (level.qteSheet == null)
								{
									level.qteSheet = new SpriteSheet("/QTE");
								}
							}
						}
						else if (Display.activeActor.curAction != 54)
						{
							partner[heroIndex].attack();
						}
					}
					else
					{
						partner[heroIndex].heavyAttack();
					}
				}
				else if (Display.isTransformKey() && GameMain.keyStates[9] == 2)
				{
					// The transform only happens from action 0, but the press is consumed whenever
					// cooldown is off. During cooldown the cooldown warning (condition 3) is
					// raised unless warnings are locked.
					if (!transformCooling)
					{
						if (Display.activeActor.curAction == 0)
						{
							partner[heroIndex].transform(level);
						}
						Display.consumeInput();
					}
					else if (!Display.warningLocked)
					{
						Display.blinkOn = true;
						Display.condition = 3;
					}
				}

				// A pending climb either lifts the hero 24 px into state 56, or, when a drop is
				// possible, lands the hero in state 0 on a solid tile (value 1) below or starts a
				// fall in state 15.
				if (partner[heroIndex].climbTrigger)
				{
					if (Constants.canClimbUp(level))
					{
						partner[heroIndex].climbTrigger = false;
						Display.activeActor.flagA = false;
						Display.activeActor.jumping = false;
						partner[heroIndex].posY = partner[heroIndex].posY - 24;
						partner[heroIndex].setState(56);
					}
					else if (Constants.canDrop(level))
					{
						partner[heroIndex].climbTrigger = false;
						Display.activeActor.flagA = false;
						Display.activeActor.jumping = false;
						if (level.tiles[Display.activeActor.tileRow + 1][Display.activeActor.tileCol] == 1)
						{
							// snap onto the top of the tile row below (16 px tiles)
							Display.activeActor.posY = Display.activeActor.tileRow + 1 << 4;
							partner[heroIndex].setState(0);
						}
						else
						{
							partner[heroIndex].setState(15);
						}
					}
				}

				// A pending landing is applied only when the hero is not in action 4 and canLand
				// agrees.
				if (partner[heroIndex].landTrigger && Display.activeActor.curAction != 4 && Constants.canLand(level))
				{
					partner[heroIndex].landTrigger = false;
					partner[heroIndex].setState(15);
				}

				// While riding a platform the hero's posY is pinned to the platform's y plus half
				// its height, for example y + 8 for a height of 16. Once the hero no longer
				// overlaps the platform, the ride ends and the hero falls in state 15.
				if (level.movingPlatforms != null && partner[heroIndex].onPlatformFlag)
				{
					partner[heroIndex].posY = level.movingPlatforms[partner[heroIndex].platformIndex].y + level.movingPlatforms[partner[heroIndex].platformIndex].height / 2;
					if (!partner[heroIndex].overlaps(level.movingPlatforms[partner[heroIndex].platformIndex].x,
							level.movingPlatforms[partner[heroIndex].platformIndex].y,
							level.movingPlatforms[partner[heroIndex].platformIndex].width,
							level.movingPlatforms[partner[heroIndex].platformIndex].height))
					{
						partner[heroIndex].onPlatformFlag = false;
						partner[heroIndex].setState(15);
					}
				}
			}
			break;
		case 1:
			// The same level.reset check as in play runs behind the revive prompt.
			if (Display.t4 == 0 && Display.Twipe == 0)
			{
				level.reset();
			}

			// While the revive prompt is up the hero is forced idle and turned back from his
			// transform every frame.
			partner[heroIndex].curAction = 0;
			if (Display.activeActor.transformed)
			{
				Display.activeActor.endAction();
			}

			Display.activeActor.transformed = false;

			// Confirm starts sub game 5. Cancel returns to play mode with hero kind 0 and the QTE
			// off, and opens the menu state.
			if (Display.isConfirm()) {
				gameMain.startSubGame(5);
			} else if (Display.isCancel()) {
				mode = 0;
				Constants.heroKind = 0;
				Display.activeActor.qteOn = false;
				gameMain.setGameState(gameMain.menuState, -1, true, true, true);
				// Cancel leaves to the menu in state 2 with menuCursor back at 0.
				gameMain.menuState.state = 2;
				gameMain.menuState.menuCursor = 0;
			}

			// Display.resetMenu runs on every frame of the revive prompt, whatever key was
			// pressed.
			Display.resetMenu();
			break;
		// In this prompt, cancel or choice 1 returns to play, and choice 0 starts sub game 3.
		// promptChoice is reset to 0 whenever the prompt closes.
		case 2:
			if (Display.isCancel()) {
				mode = 0;
				promptChoice = 0;
			} else {
				if (Display.isDown()) {
					promptChoice++;
					// promptChoice toggles between the two choices 0 and 1, wrapping in both
					// directions.
					if (promptChoice > 1) {
						promptChoice = 0;
					}
				} else if (Display.isUp()) {
					promptChoice--;
					if (promptChoice < 0) {
						promptChoice = 1;
					}
				} else if (Display.isSelect()) {
					switch (promptChoice) {
					case 0:
						gameMain.startSubGame(3);
						promptChoice = 0;
						break;
					case 1:
						mode = 0;
						promptChoice = 0;
						break;
					default:
						break;
					}
				}
			}

			Display.consumeInput();
			break;
		case 3:
			if (Display.isCancel())
			{
				mode = 0;
				promptChoice = 0;
			}
			else
			{
				if (Display.isDown())
				{
					promptChoice++;
					if (promptChoice > 1)
					{
						promptChoice = 0;
					}
				}
				else if (Display.isUp())
				{
					promptChoice--;
					if (promptChoice < 0)
					{
						promptChoice = 1;
					}
				}
				else if (Display.isSelect())
				{
					// Only choice 0 saves, to slot 0, but selecting either choice closes the
					// prompt.
					switch (promptChoice)
					{
					case 0:
						GameMain.player.save(0);
						break;
					default:
						break;
					}
					mode = 0;
					promptChoice = 0;
				}
			}
			Display.consumeInput();
			break;
		default:
			break;
		}
	}

	/**
	 * Modes 2 and 3 draw the world first and put their prompt over it, while mode 1 replaces the
	 * world with a black screen.
	 */
	public final void paint(Graphics g)
	{
		switch (mode)
		{
		case 0:
			// the QTE's opening, /QTE, shows instead of the map until it has played
			if (level.qteSheet != null)
			{
				renderLoading(g);
				break;
			}
			renderWorld(g);
			break;
		case 1:
			// The revive screen shows frame 15 of reviveSprite in the centre. The left label sits
			// over buttonHitRects[0], which handlePointer maps to key -6, and the right label over
			// buttonHitRects[1], which maps to key -7.
			g.setColor(0);
			g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
			level.reviveSprite.getFrame(15).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
			g.setColor(0xffffff);
			g.drawString("是否购买复活", Display.screenWidth / 2, Display.screenHeight / 2 + 50, Graphics.HCENTER | Graphics.TOP);
			g.drawString("确定", 2, Display.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("返回", Display.screenWidth, Display.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case 2:
			renderWorld(g);
			level.promptSheet.getFrame(32).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
			// Box coordinates are relative to the screen centre. Wrapped text is stacked 20 px per
			// line from the box's top-left. A single line is centred in the box: a box 120 px wide
			// and text 80 px wide give offsetX = 20.
			Rect box = level.promptRects[4];
			String text = "手雷不足,是否购买";
			String[] lines = Collision.wrapText(Display.font, text, box.width);
			if (lines.length > 1)
			{
				for (int x = 0; x < lines.length; x++)
				{
					g.drawString(lines[x], box.x + Display.screenWidth / 2, box.y + Display.screenHeight / 2 + 20 * x, 0);
				}
			}
			else
			{
				int offsetX = (box.width - Display.font.stringWidth(text)) / 2;
				int offsetY = (box.height - Display.font.getHeight()) / 2;
				g.drawString(lines[0], box.x + Display.screenWidth / 2 + offsetX, box.y + Display.screenHeight / 2 + offsetY, 0);
			}
			break;
		case 3:
			renderWorld(g);
			level.promptSheet.getFrame(32).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
			// The text and cursor positions come from the rects of frame 32 of promptSheet,
			// relative to the screen centre.
			Rect rect[] = level.promptSheet.getFrame(32).getCurrentRect();

			g.drawString("请及时进", Display.screenWidth / 2 + rect[2].x, Display.screenHeight / 2 + rect[2].y, Graphics.TOP | Graphics.LEFT);
			g.drawString("行存档", Display.screenWidth / 2 + rect[3].x, Display.screenHeight / 2 + rect[3].y, Graphics.TOP | Graphics.LEFT);

			level.menuCursor.play(22, -1);

			// The cursor is placed at rect[promptChoice], so frame 32 of promptSheet must hold
			// at least two rects before the text rects 2 and 3.
			level.menuCursor.drawAnchored(g, Display.screenWidth / 2 + rect[promptChoice].x, Display.screenHeight / 2 + rect[promptChoice].y, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}
	}

	/**
	 * Called on every frame while the QTE sheet exists: it plays it once on black, then frees it
	 * and clears the reference, after which paint goes back to the world.
	 */
	public final void renderLoading(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
		if (level.qteSheet != null)
		{
			level.qteSheet.play(0, 1);
			level.qteSheet.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
			if (level.qteSheet.isFinish())
			{
				level.qteSheet.free();
				level.qteSheet = null;
			}
		}
	}

	/**
	 * Drawing order: an optional plain backdrop, the level, the weather, debug trigger outlines,
	 * the countdown, the HUD, the warning text, the QTE bar, the battle intro and finally
	 * GameMain.drawIntro, so later items cover earlier ones.
	 */
	private void renderWorld(Graphics g) {
		// With Constants.useB set, the screen is first filled black. situ 2 adds a white band from
		// y 82 to 152, and situ 11 turns the whole screen white. renderHud is also skipped while
		// useB is set.
		if (Constants.useB) {
			g.setColor(0);
			g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
			if (Constants.situ == 2) {
				g.setColor(0xffffff);
				g.fillRect(0, 82, Display.screenWidth, 70);
			}
			if (Constants.situ == 11) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
			}
		}
		level.render(g, 0, 0, true);
		if (weatherType > 0) {
			switch (weatherType) {
			case 1:
				// rain
				g.setColor(-1);
				// Drops are fully re-randomised every frame. The top end is shifted left by length
				// * slant / 10: with wind 2 the lengths run from 10 to 29, and a 20 px drop leans
				// 4 px.
				for (int i = 0; i < particleCount; i++) {
					int xc = Collision.random() % Display.screenWidth;
					int yc = Collision.random() % Display.screenHeight;
					int length = Collision.random() % dropLengthRange + minDropLength;
					g.drawLine(xc - (length * slant / 10), yc, xc, yc + length);
					// Each particle slot records the lower end of its drop when its splash counter
					// is 0, then counts that splash down over the following frames.
					if (splashTicks[i] == 0) {
						splashX[i] = xc;
						splashY[i] = yc + length;
						splashTicks[i] = 3;
					} else {
						splashTicks[i]--;
					}
				}
				for (int i = 0; i < particleCount; i++) {
					// While more than one frame is left, a single-pixel mark is drawn on each
					// side, 3 + ticks px from the splash point and 3 px above it.
					if (splashTicks[i] > 1) {
						g.drawLine(splashX[i] - 3 - splashTicks[i], splashY[i] - 3,
								(splashX[i] - 3 - splashTicks[i]), splashY[i] - 3);
						g.drawLine(splashX[i] + 3 + splashTicks[i], splashY[i] - 3,
								(splashX[i] + 3 + splashTicks[i]), splashY[i] - 3);
					}
					// splash ring where a drop landed
					int ringY = splashY[i] + (6 - splashTicks[i]);
					int ringX = (splashX[i] - splashTicks[i]);
					// The ring shrinks as its ticks fall. Ticks 3 gives 10x6, ticks 2 gives 7x4
					// and ticks 1 gives 4x2, while the ring's top edge moves down one pixel per
					// frame.
					g.drawArc(ringX, ringY, 10 - (3 - splashTicks[i]) * 3,
							6 - ((3 - splashTicks[i]) << 1), 0, 360);
				}
				break;
			case 2:
				// snow; now and then all flakes drift in one direction for a while
				if (driftTimer > 0) {
					driftTimer--;
					switch (driftDirection) {
					case 0:
						for (int i = 0; i < flakeY.length; i++) {
							flakeY[i]++;
						}
						break;
					case 1:
						for (int i = 0; i < flakeY.length; i++) {
							flakeY[i]--;
						}
						break;
					case 2:
						for (int i = 0; i < flakeX.length; i++) {
							flakeX[i]--;
						}
						break;
					case 3:
						for (int i = 0; i < flakeX.length; i++) {
							flakeX[i]++;
						}
						break;
					default:
						break;
					}
				} else {
					// When no drift is active there is a 1 in 100 chance per frame of a 120-frame
					// drift in a random driftDirection (0 down, 1 up, 2 left, 3 right).
					driftTimer = Collision.chance(1, 100) ? 120 : 0;
					if (driftTimer > 0) {
						driftDirection = Collision.random() % 4;
					}
				}
				// drawRect covers one more pixel than its size, so size 0 flakes show as 1x1 and
				// size 1 flakes as 2x2.
				g.setColor(-1);
				for (int i = 0; i < flakeX.length; i++) {
					g.drawRect(flakeX[i], flakeY[i], flakeSize[i], flakeSize[i]);
				}
				// (flakeFrame + 20) % 19 adds 1 mod 19, so flake directions are re-randomised on
				// every 19th frame for a random subset starting below 10.
				flakeFrame = (flakeFrame + 20) % 19;
				if (flakeFrame == 0) {
					int start = Collision.random() % 10;
					int step = Collision.random() % 10 + 1;
					// From a random start below 10, every step-th flake (step 1 to 10) gets a new
					// direction, drift and speed, while its position and size are kept.
					for (int i = start; i < flakeX.length; i += step) {
						flakeDir[i] = Collision.random() % 2 == 0;
						flakeDrift[i] = Collision.random() % 2 + wind;
						flakeSpeed[i] = 1 + Collision.random() % 2;
					}
				}
				// Flakes fall 1 or 2 px per frame and move sideways by their drift. One that
				// reaches the bottom restarts at y 0 at a random x, with every property re-rolled.
				for (int i = 0; i < flakeX.length; i++) {
					flakeY[i] += flakeSpeed[i];
					flakeX[i] = flakeDir[i] ? flakeX[i] - flakeDrift[i] : flakeX[i]
							+ flakeDrift[i];
					flakeX[i] = flakeX[i] % Display.screenWidth;
					if (flakeY[i] >= Display.screenHeight) {
						flakeY[i] = 0;
						flakeX[i] = Collision.random() % Display.screenWidth;
						flakeDir[i] = Collision.random() % 2 == 0;
						flakeDrift[i] = Collision.random() % 2 + wind;
						flakeSpeed[i] = 1 + Collision.random() % 2;
						flakeSize[i] = Collision.random() % 3 < 1 ? 1 : 0;
					}
				}
				break;
			case 3:
				// fog: tiled background plus drifting patches
				for (int col = 0; col < Display.screenWidth / fogTile.getWidth() + 1; col++) {
					for (int j = 0; j < Display.screenHeight / fogTile.getHeight() + 1; j++) {
						g.drawImage(fogTile, col * fogTile.getWidth(), j * fogTile.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
				}
				for (int i = 0; i < particleCount; i++) {
					g.drawImage(fogIsLeft[i] ? fogLeft : fogRight, fogX[i], fogY[i], Graphics.TOP | Graphics.LEFT);
					// A patch moving right that passes the right edge restarts just off the left
					// edge, at minus its own width. A patch moving left whose right end passes x 0
					// restarts at the right edge. Either way it gets a new random y.
					fogX[i] += fogSpeed;
					if (fogX[i] > Display.screenWidth) {
						int width = 0;
						if (fogIsLeft[i]) {
							width = fogLeft.getWidth();
						} else {
							width = fogRight.getWidth();
						}
						fogX[i] = -width;
						fogY[i] = Collision.randomInt(Display.screenHeight);
					} else {
						int width = 0;
						if (fogIsLeft[i]) {
							width = fogLeft.getWidth();
						} else {
							width = fogRight.getWidth();
						}
						if (fogX[i] + width < 0) {
							fogX[i] = Display.screenWidth;
							fogY[i] = Collision.randomInt(Display.screenHeight);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		if (GameConfig.showTriggers) {
			// Debug outlines turn each trigger's world rect into screen coordinates by subtracting
			// the camera position.
			for (int i = 0; i < level.triggers.size(); i++) {
				Trigger trigger = (Trigger) level.triggers.elementAt(i);
				g.setColor(0x0000ff);
				g.drawRect(trigger.area.x - level.cameraX, trigger.area.y
						- level.cameraY, trigger.area.width, trigger.area.height);
			}
		}
		// Every overlay drawn from here on uses a clip that covers the whole screen.
		g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
		if (Display.countdownOn) {
			// On the one frame countdownChanged is set, the number is drawn with a second set of
			// BitmapFont arguments, and the flag is then cleared so later frames use the regular
			// set.
			if (Display.countdownChanged) {
				BitmapFont.drawText(g, "" + Display.countdownNumber, Display.canvasWidth - 20, 70, 23, 25, 11, 1, 1);
				Display.countdownChanged = false;
			} else {
				BitmapFont.drawText(g, "" + Display.countdownNumber, Display.canvasWidth - 20, 70, 18, 19, 11, 0, 1);
			}
			Constants.countdownIcon.play(3, -1);
			Constants.countdownIcon.draw(g, Display.canvasWidth - 30, 110);
			// The countdown intro plays for 20 frames after displayCountdown is set, and then the
			// flag clears.
			if (displayCountdown) {
				countdownIntroTicks++;
				Constants.countdownIntro.play(0, 1);
				Constants.countdownIntro.draw(g, Display.canvasWidth - 30, 150);
				if (countdownIntroTicks >= 20) {
					countdownIntroTicks = 0;
					displayCountdown = false;
				}
			}
		}
		// The HUD is also hidden while the hero is in action 30, the state a QTE starts in.
		if (!Display.hideHud && !Constants.useB && Display.activeActor.curAction != 30) {
			renderHud(g);
		}
		// The warning is placed above the hero's head in screen coordinates and rises by
		// Display.blink, one pixel per frame over its 15 frames. Conditions 1 and 2 show the last
		// item value with different BitmapFont arguments, and any other condition draws the
		// cooldown text.
		if (Display.blinkOn) {
			g.setColor(0xff0000);
			if (Display.condition == 0) {
				g.drawString("体力不足", Display.activeActor.posX - level.cameraX,
						Display.activeActor.posY - level.cameraY
						- Display.activeActor.headOffset - 20 - Display.blink, Graphics.TOP | Graphics.LEFT);
			} else if (Display.condition == 1) {
				BitmapFont.drawText(g, "+" + TextUtil.format(gameMain.runner.lastItemValue),
						Display.activeActor.posX - level.cameraX,
						Display.activeActor.posY - level.cameraY
						- Display.activeActor.headOffset - 20 - Display.blink, 7,
						8, 13, 3, 0);
			} else if (Display.condition == 2) {
				BitmapFont.drawText(g, "+" + TextUtil.format(gameMain.runner.lastItemValue),
						Display.activeActor.posX - level.cameraX,
						Display.activeActor.posY - level.cameraY
						- Display.activeActor.headOffset - 20 - Display.blink, 7,
						8, 13, 4, 0);
			} else {
				g.drawString("冷却中", Display.activeActor.posX - level.cameraX, Display.activeActor.posY
						- level.cameraY - Display.activeActor.headOffset - 20 - Display.blink,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		if (Display.activeActor.qteOn) {
			level.promptSheet.play(5, -1);
			// The bar's outline is 20x10, 20 px above the hero's head offset. Its fill starts 1 px
			// inside and is 6 px per tap, so 3 taps fill 18 px.
			level.promptSheet.draw(g, Display.activeActor.posX - level.cameraX, Display.activeActor.posY - level.cameraY - Display.activeActor.headOffset + 43);
			g.setColor(0xffffff);
			g.drawRect(Display.activeActor.posX - level.cameraX - 10,
					Display.activeActor.posY - level.cameraY - Display.activeActor.headOffset
					- 20, 20, 10);
			g.setColor(0xff0000);
			g.fillRect(Display.activeActor.posX - level.cameraX - 10 + 1,
					Display.activeActor.posY - level.cameraY - Display.activeActor.headOffset
					- 20 + 1, qteProgress * 6, 9);
		}
		// Both intro sheets play over the world. When introA finishes, both are freed and set to
		// null, so introB must be loaded whenever introA is.
		if (Display.activeActor.showBattleIntro && level.introA != null) {
			level.introA.play(1, 1);
			level.introA.draw(g, Display.screenWidth / 2, 120);
			level.introB.play(2, 1);
			level.introB.draw(g, Display.screenWidth / 2, 120);
			if (level.introA.isFinish()) {
				Display.activeActor.showBattleIntro = false;
				level.introA.free();
				level.introB.free();
				level.introA = null;
				level.introB = null;
			}
		}
		g.translate(0, 0);
		GameMain.drawIntro(g);
	}

	/**
	 * Every HUD position is a rect of the overlay's current frame, offset from the canvas centre,
	 * so that frame must hold at least 14 rects (indexes 2 to 8 and 10 to 13 are used).
	 */
	private void renderHud(Graphics g) {
		level.overlay.play(5, -1);
		level.overlay.draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
		Rect[] rect = level.overlay.currentFrame().getCurrentRect();
		// The hud sprite, the seconds from Constants.getSeconds and keypad frames 30 and 31 are
		// drawn only outside auto mode.
		if (!Display.isAuto) {
			level.hudSprite.play(0, -1);
			level.hudSprite.draw(g, Display.canvasWidth / 2 + level.keypadRects[5].x,
					Display.canvasHeight / 2 + level.keypadRects[5].y);
			BitmapFont.drawText(g, "" + Constants.getSeconds(), Display.canvasWidth / 2 + level.keypadRects[6].x,
					Display.canvasHeight / 2 + level.keypadRects[6].y, 6, 7, 11, 2, 0);
			level.keypadSheet.getFrame(30).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
			level.keypadSheet.getFrame(31).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
		}

		// The icon and count shown use the same conditions and priority as the automatic HP item
		// in update, so the HUD shows the item that would be used.
		for (int i = 0; i < GameMain.instance.runner.itemCounters.length; i++) {
			if (GameMain.instance.runner.itemCounters[i] >= 0) {
				if (GameMain.instance.runner.itemCounters[2] == 2) {
					GameMain.instance.runner.imgSprites.getFrame(2).draw(g, Display.canvasWidth / 2
							+ rect[2].x, Display.canvasHeight / 2
							+ rect[2].y);
					BitmapFont.drawText(g, "" + GameMain.instance.runner.quickCounters[2],
							Display.canvasWidth / 2 + rect[4].x, Display.canvasHeight / 2
							+ rect[4].y, 6, 7, 11, 2, 0);
				} else if (GameMain.instance.runner.itemCounters[1] == 1) {
					GameMain.instance.runner.imgSprites.getFrame(1).draw(g, Display.canvasWidth / 2
							+ rect[2].x, Display.canvasHeight / 2
							+ rect[2].y);
					BitmapFont.drawText(g, "" + GameMain.instance.runner.quickCounters[1],
							Display.canvasWidth / 2 + rect[4].x, Display.canvasHeight / 2
							+ rect[4].y, 6, 7, 11, 2, 0);
				} else if (GameMain.instance.runner.quickCounters[0] > 0 && GameMain.instance.runner.itemCounters[0] == 0)
				{
					GameMain.instance.runner.imgSprites.getFrame(0).draw(g, Display.canvasWidth / 2
							+ rect[2].x, Display.canvasHeight
							/ 2 + rect[2].y);
					BitmapFont.drawText(g, "" + GameMain.instance.runner.quickCounters[0],
							Display.canvasWidth / 2 + rect[4].x,
							Display.canvasHeight / 2 + rect[4].y, 6, 7, 11, 2, 0);
				}
			}
		}

		// The MP slot icon mirrors the automatic MP item choice in the same way, using items 5, 4
		// and 3.
		for (int i = 0; i < GameMain.instance.runner.slotCounters.length; i++) {
			if (GameMain.instance.runner.slotCounters[i] > 0) {
				if (GameMain.instance.runner.slotCounters[2] == 5) {
					GameMain.instance.runner.imgSprites.getFrame(5).draw(g,
							Display.canvasWidth / 2 + rect[3].x,
							Display.canvasHeight / 2 + rect[3].y);
					BitmapFont.drawText(g, "" + GameMain.instance.runner.quickCounters[5],
							Display.canvasWidth / 2 + rect[5].x, Display.canvasHeight / 2
							+ rect[5].y, 6, 7, 11, 2, 0);
				} else if (GameMain.instance.runner.slotCounters[1] == 4) {
					GameMain.instance.runner.imgSprites.getFrame(4).draw(g, Display.canvasWidth / 2
							+ rect[3].x, Display.canvasHeight
							/ 2 + rect[3].y);
					BitmapFont.drawText(g, "" + GameMain.instance.runner.quickCounters[4],
							Display.canvasWidth / 2 + rect[5].x,
							Display.canvasHeight / 2 + rect[5].y, 6, 7, 11, 2, 0);
				} else if (GameMain.instance.runner.slotCounters[0] == 3) {
					GameMain.instance.runner.imgSprites.getFrame(3).draw(g, Display.canvasWidth / 2
							+ rect[3].x, Display.canvasHeight
							/ 2 + rect[3].y);
					BitmapFont.drawText(g, "" + GameMain.instance.runner.quickCounters[3],
							Display.canvasWidth / 2 + rect[5].x,
							Display.canvasHeight / 2 + rect[5].y, 6, 7, 11, 2, 0);
				}
			}
		}

		BitmapFont.drawText(g, Display.activeActor.hp() + "/"
				+ Display.activeActor.getMaxHp(), Display.canvasWidth / 2 + rect[6].x,
				Display.canvasHeight / 2 + rect[6].y, 6, 7, 11, 2, 0);
		BitmapFont.drawText(g, Display.activeActor.mp() + "/"
				+ Display.activeActor.getMaxMp(), Display.canvasWidth / 2 + rect[7].x,
				Display.canvasHeight / 2 + rect[7].y, 6, 7, 11, 2, 0);
		// The slot sheets play animation 67 plus the slot value once, so slot values 0 to 4 pick
		// animations 67 to 71.
		level.slotASheet.play(67 + Display.slotA, 1);
		level.slotASheet.draw(g, Display.canvasWidth / 2 + rect[12].x, Display.canvasHeight
				/ 2 + rect[12].y);
		level.slotBSheet.play(67 + Display.slotB, 1);
		level.slotBSheet.draw(g, Display.canvasWidth / 2 + rect[13].x, Display.canvasHeight
				/ 2 + rect[13].y);
		// The bar width is hp * barLengths[slotA] / maxHp, multiplied before dividing. With slotA
		// 2, which gives 50 px, and 150 of 300 HP, the bar is 25 px wide. The MP bar below works
		// the same way with slotB.
		g.setColor(0xff0000);
		g.fillRect(Display.canvasWidth / 2 + rect[10].x, Display.canvasHeight / 2
				+ rect[10].y, Display.activeActor.hp()
				* barLengths[Display.slotA] / Display.activeActor.getMaxHp(), 5);
		g.setColor(0x12ff);
		g.fillRect(Display.canvasWidth / 2 + rect[11].x, Display.canvasHeight / 2
				+ rect[11].y, Display.activeActor.mp()
				* barLengths[Display.slotB] / Display.activeActor.getMaxMp(), 5);
		// The portrait frame is looked up through the hero's frames table, at the row for the
		// current hero kind and the column that frameIndex holds for that kind.
		GameMain.instance.runner.icons.getFrame(
				Display.activeActor.frames[Constants.heroKind]
						[Display.activeActor.frameIndex[Constants.heroKind]]).draw(g,
				Display.canvasWidth / 2 + rect[8].x, Display.canvasHeight / 2 + rect[8].y);
		// A key's button art is drawn only while its keyStates entry is 2, the same entries that
		// gate those keys in update.
		if (GameMain.keyStates[7] == 2 && level.effectSheet != null) {
			level.effectSheet.getFrame((Constants.heroKind << 1) + 15).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
		}
		if (GameMain.keyStates[9] == 2 && level.magicSheet != null) {
			level.magicSheet.getFrame(13).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
		}
		if (GameMain.keyStates[8] == 2 && level.trapSheet != null) {
			level.trapSheet.getFrame(28).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
			BitmapFont.drawText(g, "" + GameMain.instance.runner.quickCounters[6], Display.canvasWidth / 2
					+ level.keypadRects[15].x, Display.canvasHeight / 2
					+ level.keypadRects[15].y, 6, 7, 11, 2, 0);
		}
		if (GameMain.keyStates[3] == 2) {
			level.heroSheet.getFrame(21 + Constants.heroKind).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
			level.pointerSheet.play(0, -1);
			level.pointerSheet.draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
		}
	}

	/**
	 * Draws keypad frame 0 with the same key overlays as renderHud, then the highlight of the last
	 * touched button.
	 */
	public final void renderPendingEffects(Graphics g)
	{
		level.keypadSheet.getFrame(0).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
		if (GameMain.keyStates[7] == 2 && level.effectSheet != null) {
			level.effectSheet.getFrame((Constants.heroKind << 1) + 15).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
		}
		if (GameMain.keyStates[9] == 2 && level.magicSheet != null) {
			level.magicSheet.getFrame(13).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
		}
		if (GameMain.keyStates[8] == 2 && level.trapSheet != null) {
			level.trapSheet.getFrame(28).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
			BitmapFont.drawText(g, "" + GameMain.instance.runner.quickCounters[6], Display.canvasWidth / 2
					+ level.keypadRects[15].x, Display.canvasHeight / 2
					+ level.keypadRects[15].y, 6, 7, 11, 2, 0);
		}
		if (GameMain.keyStates[3] == 2) {
			level.heroSheet.getFrame(21 + Constants.heroKind).draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
			level.pointerSheet.play(0, -1);
			level.pointerSheet.draw(g, Display.canvasWidth / 2, Display.canvasHeight / 2);
		}
		// pressed holds at most one true entry, set by markPressed for the last touched button.
		// Entries 6 to 9 only draw while their key is held and, for 6,7,9, while their sheet is
		// loaded.
		int j = 0;
		while (j < pressed.length)
		{
			if (pressed[j])
			{
				// Two highlight frames depend on the hero kind: button 8 uses frame 21 plus the
				// kind and button 6 uses frame 16 plus twice the kind. With kind 1 they use frames
				// 22 and 18.
				if (j == 8)
				{
					if (GameMain.keyStates[3] == 2)
					{
						level.keypadSheet.getFrame(pressedFrames[8] + Constants.heroKind).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
					}
				}
				else if (j == 6)
				{
					if (GameMain.keyStates[7] == 2 && level.effectSheet != null)
					{
						level.keypadSheet.getFrame(pressedFrames[6] + (Constants.heroKind << 1)).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
					}
				}
				else if (j == 7)
				{
					if (GameMain.keyStates[9] == 2 && level.magicSheet != null)
					{
						level.keypadSheet.getFrame(pressedFrames[7]).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
					}
				}
				else if (j == 9)
				{
					if (GameMain.keyStates[8] == 2 && level.trapSheet != null)
					{
						level.keypadSheet.getFrame(pressedFrames[9]).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
					}
				}
				else
				{
					level.keypadSheet.getFrame(pressedFrames[j]).draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
				}
			}
			j++;
		}
	}

	/**
	 * kind selects the weather (1 rain, 2 snow, 3 fog, anything else none), k scales the particle
	 * count and t the slant, drift or speed. Buffers of the old weather are dropped before the new
	 * ones are built.
	 */
	public final void startEffect(int kind, int k, int t)
	{
		// release the buffers of the previous weather effect
		switch (weatherType)
		{
		case 1:
			splashX = null;
			splashY = null;
			splashTicks = null;
			break;
		case 2:
			flakeX = null;
			flakeY = null;
			flakeDrift = null;
			flakeSpeed = null;
			flakeSize = null;
			break;
		case 3:
			fogX = null;
			fogY = null;
			fogIsLeft = null;
			fogTile = null;
			fogLeft = null;
			fogRight = null;
			break;
		default:
			break;
		}
		weatherType = kind;
		emitMax = k;
		wind = t;
		switch (weatherType)
		{
		// With k = 3 and t = 2, rain gets 30 particles, drops 10 to 29 px long and slant 2. The
		// splash counters start at random values below 3, so the splashes do not all fire on the
		// same frame.
		case 1:
			particleCount = emitMax * 10;
			minDropLength = 10;
			dropLengthRange = 30 - Math.abs(wind) * 5;
			slant = wind;
			splashX = new int[particleCount];
			splashY = new int[particleCount];
			splashTicks = new int[particleCount];
			int i = 0;
			while (i < particleCount)
			{
				splashTicks[i] = Collision.random() % 3;
				i++;
			}
			return;
		// k << 6 is k * 64, so k = 2 gives 128 flakes, each with a drift of 0 or 1 plus wind.
		case 2:
			particleCount = emitMax << 6;
			flakeX = new int[particleCount];
			flakeY = new int[particleCount];
			flakeDir = new boolean[particleCount];
			flakeDrift = new int[particleCount];
			flakeSpeed = new int[particleCount];
			flakeSize = new int[particleCount];
			for (int flake = 0; flake < flakeX.length; flake++) {
				flakeX[flake] = Collision.random() % Display.screenWidth;
				flakeY[flake] = Collision.random() % Display.screenHeight;
				flakeDir[flake] = Collision.rng.nextInt() % 2 == 0;
				flakeDrift[flake] = Collision.random() % 2 + wind;
				flakeSpeed[flake] = 1 + Collision.random() % 2;
				flakeSize[flake] = Collision.random() % 3 < 1 ? 1 : 0;
			}
			return;
		// The three fog images are loaded again on each call. k << 1 gives 2 patches per unit of
		// k, for example 6 patches when k is 3.
		case 3:
			fogTile = Collision.createImage("/fog.png");
			fogLeft = Collision.createImage("/fog01.png");
			fogRight = Collision.createImage("/fog02.png");
			particleCount = emitMax << 1;
			fogSpeed = wind;
			fogX = new int[particleCount];
			fogY = new int[particleCount];
			fogIsLeft = new boolean[particleCount];
			int patch = 0;
			while (patch < particleCount) {
				fogX[patch] = Collision.randomInt(Display.screenWidth);
				fogY[patch] = Collision.randomInt(Display.screenHeight);
				fogIsLeft[patch] = Collision.randomBoolean();
				patch++;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the heroes first, then loads GameConfig.initScript with the active hero and applies
	 * it; reenterMap skips the hero step, so partner must already exist.
	 */
	public final void enterMap()
	{
		if (GameConfig.debugMode)
		{
			System.out.println("MapManager.initDefaultStart()");
		}

		initHeroes();
		MapData data = MapState.load("/" + GameConfig.initScript,
				partner[heroIndex], true);
		MapState.apply(data);
	}

	public final void reenterMap()
	{
		if (GameConfig.debugMode)
		{
			System.out.println("MapManager.initDefaultStart()");
		}

		MapData data = MapState.load("/" + GameConfig.initScript,
				partner[heroIndex], true);
		MapState.apply(data);
	}

	/**
	 * Clears the playflag values, the dialog queue and the MapState, and the quick item counts as
	 * well unless savedFlags[0] is set. It creates the hero only when partner is null, then makes
	 * heroIndex the leader.
	 */
	public final void initHeroes()
	{
		for (int i = 0; i < Display.playflag.length; i++)
		{
			Display.playflag[i].value = 0;
		}
		if (!GameMain.savedFlags[0])
		{
			for (int i = 0; i < gameMain.runner.quickCounters.length; i++)
			{
				gameMain.runner.quickCounters[i] = 0;
			}
		}
		Display.dialogQueue.clear();
		MapState.reset();
		if (partner == null)
		{
			// The first hero is built with the current Constants.heroKind, and Display points at
			// it at once, before setActiveActor runs.
			partner = new Constants[heroCount];
			partner[0] = new Constants(Constants.heroKind, null, heroMenu, level);
			partner[0].active = false;
			Display.activeActor = partner[0];
		}
		for (int i = 0; i < partner.length; i++)
		{
			partner[i].active = false;
		}
		// heroIndex keeps its earlier value across re-entry, so the previously active hero is
		// restored; on first entry it is 0.
		setActiveActor(heroIndex);
	}

	public final void saveGame()
	{
		MessageBox.show(gameMain, GameConfig.saveMessage, 5, 6);
	}

	/**
	 * The message box opens at the position held in Display.msgX and Display.msgY.
	 */
	public final void showMessage(String itemDescription) {
		MessageBox.show(gameMain, itemDescription, Display.msgX, Display.msgY);
	}

	public final void onEvent(GameEvent s)
	{
		// Field order here is the save format that readData reads back; change both together.
		s.writeInt(heroIndex);
		for (int i = 0; i < partner.length; i++)
		{
			s.writeBoolean(partner[i].active);
		}
		level.save(s);
	}

	public final void readData(DataInputStream is) throws IOException
	{
		// The read order must mirror onEvent: index, one boolean per hero, then level data. It
		// assumes partner already has the same length as when the data was written.
		heroIndex = is.readInt();
		for (int i = 0; i < partner.length; i++)
		{
			partner[i].active = is.readBoolean();
		}
		// setActiveActor forces partner[heroIndex].active to true and rebuilds the follow chain,
		// overriding the boolean just read for that hero.
		setActiveActor(heroIndex);
		level.load(is);
	}

	/**
	 * nextActor is the link that update follows through level.actorList. The first pass unlinks
	 * every hero before any of them is refreshed or passed to the visitor, and nothing happens
	 * before initHeroes.
	 */
	public final void applyToHeroes(HeroVisitor visitor) {
		if (partner == null)
			return;
		int i = 0;
		while (i < partner.length) {
			partner[i].nextActor = null;
			i++;
		}
		i = 0;
		while (i < partner.length) {
			partner[i].refresh();
			visitor.visit(partner[i]);
			i++;
		}
	}

	/**
	 * Passes a touch point to every hero; nothing happens before initHeroes.
	 */
	public final void forwardToHeroes(int x, int y)
	{
		if (partner == null)
			return;

		int i = 0;
		while (i < partner.length)
		{
			partner[i].onTouch(x, y);
			i++;
		}
	}

	/**
	 * The tutorial is ended before the level's resources are unloaded.
	 */
	public final void release()
	{
		gameMain.endTutorial();
		level.unload();
	}

	public final void updateLevel()
	{
		level.update();
	}

	public final void tickHeroes()
	{
		if (partner == null)
			return;
		int i = 0;
		while (i < partner.length) {
			partner[i].tick();
			i++;
		}
	}

	public final void handlePointer(int x, int y)
	{
		// Each touch zone maps to a key code and lights its matching pressed highlight. Several
		// zones can match one point, and then the last one's highlight remains.
		if (mode == 0 || mode == 3) {
			// Zones map keypadRects entries to key codes and highlight ids: 7, 11, 9 and 10 send
			// -1 to -4 (ids 0 to 3); 4, 8, 2, 12, 13, 14 and 3 send the keypad keys (ids 4 to 10);
			// 0 and 1 send -6 and -7 with no highlight.
			if (Collision.contains(new Point(x, y), level.keypadRects[7])) {
				gameMain.pressKey(-1);
				markPressed(0);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[11])) {
				gameMain.pressKey(-2);
				markPressed(1);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[9])) {
				gameMain.pressKey(-3);
				markPressed(2);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[10])) {
				gameMain.pressKey(-4);
				markPressed(3);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[4])) {
				gameMain.pressKey(Canvas.KEY_NUM1);
				markPressed(4);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[8])) {
				gameMain.pressKey(Canvas.KEY_NUM3);
				markPressed(5);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[2])) {
				gameMain.pressKey(Canvas.KEY_NUM7);
				markPressed(6);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[12])) {
				gameMain.pressKey(Canvas.KEY_NUM0);
				markPressed(7);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[13])) {
				gameMain.pressKey(Canvas.KEY_NUM9);
				markPressed(8);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[14])) {
				gameMain.pressKey(Canvas.KEY_STAR);
				markPressed(9);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[3])) {
				gameMain.pressKey(Canvas.KEY_NUM5);
				markPressed(10);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[0])) {
				gameMain.pressKey(-6);
			}
			if (Collision.contains(new Point(x, y), level.keypadRects[1])) {
				gameMain.pressKey(-7);
			}
		} else if (mode == 1) {
			// The revive prompt uses the fixed corner rects, and they send the same -6 and -7
			// codes as keypad zones 0 and 1.
			if (Collision.inArea(new Point(x, y), buttonHitRects[0]))
				gameMain.pressKey(-6);
			if (Collision.inArea(new Point(x, y), buttonHitRects[1]))
				gameMain.pressKey(-7);
		} else if (mode == 2) {
			// Touching either choice selects it and sends key -6. promptChoice is set before the
			// key press so the selection applies to that press.
			if (Collision.contains(new Point(x, y), level.promptRects[0])) {
				promptChoice = 0;
				gameMain.pressKey(-6);
			}
			if (Collision.contains(new Point(x, y), level.promptRects[1])) {
				promptChoice = 1;
				gameMain.pressKey(-6);
			}
		}
	}

	/**
	 * Clearing first keeps at most one button highlighted.
	 */
	private void markPressed(int id) {
		clearPressed();
		pressed[id] = true;
	}

	private void clearPressed() {
		for (int i = 0; i < pressed.length; i++) {
			pressed[i] = false;
		}
	}

	/**
	 * Drops any button highlight along with pending input.
	 */
	public final void stop() {
		clearPressed();
		Display.consumeInput();
	}

	/**
	 * Loads the sheets of the HUD, the keypad and the prompts; release frees them. The end of the
	 * tutorial opens area 1, so once it is open the keys the tutorial teaches are known.
	 */
	public final void load()
	{
		// With Display.unlockFlags[1] set, every keyStates entry becomes 2, the value update and
		// the HUD test before the skill, weapon, grenade and transform keys act or are drawn.
		level.loadSheets();
		if (Display.unlockFlags[1])
		{
			for (int i = 0; i < GameMain.keyStates.length; i++)
			{
				GameMain.keyStates[i] = 2;
			}
		}
	}

	/** Starts a new game from scratch: play mode and a new hero. */
	public final void reset()
	{
		mode = 0;
		partner = null;
		initHeroes();
	}

	/** Readies play for a stage: the script values cleared and the hero made, as every entry does. */
	public final void prepare()
	{
		initHeroes();
	}

	/**
	 * Makes play current and enters the map in the resource name, behind the loading screen with
	 * one of the tips.
	 */
	public final void loadMap(String name)
	{
		gameMain.setGameState(this, -1, true, true, false);
		// the loading screen shows from now until the map is in
		GameMain.loadTarget = 100;
		GameMain.loadProgress = 0;
		Display.tipIndex = Collision.random() % GameMain.tips.length;
		// The map is loaded with false as its last argument, where enterMap and reenterMap pass
		// true, and it uses the current hero, so partner must already exist.
		MapState.apply(MapState.load(name, partner[heroIndex], false));
	}
}
