/*
 * Runs every game object (player, companion, enemies, bosses, pickups, effects and fixed-layout
 * screen sprites) as one pooled class whose type field selects behaviour through switch
 * statements. Positions, speeds and boxes are 8.8 fixed point, so posX >> 8 is a pixel column on
 * the 240 by 320 screen. activate fills an actor from a level record, and spawnFromPool fills one
 * from arguments; enterState then sets its layer, children and overlays. Each tick, update moves
 * the actor and render advances its animation, and the end of an animation drives player and boss
 * states. Static fields share the player, companion and boss references, lives, weapon level,
 * energy and special counts across all actors.
 */
package app.sprite;

import app.core.DebugLog;
import app.core.GameUtils;
import app.core.SendStatusScreen;
import app.engine.UiConfig;
import stage.ScrollingImage;
import stage.StageRenderer;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Behaviour is selected by type and subtype rather than by subclasses. Types 0, 8 and 9 are the
 * player, types 32 to 42 in steps of two become the boss, and type 5 actors are the collectable
 * pickups.
 */
public final class Actor implements UiConfig {
	static {
		new Random();
	}

	/**
	 * Set by enterState for types 0, 8 and 9. Most static helpers here dereference it, so they
	 * need a player that has already entered its state.
	 */
	public static Actor player;
	/**
	 * The single summoned helper, or null. It is cleared by attachCompanion, by the type 15
	 * fly-off and by the player's death. While it is set, the burst key and the energy gain from
	 * hits are blocked.
	 */
	public static Actor companion;
	private static Actor flash;
	/**
	 * When not -1, enterState copies it into the player's overlays[0].type after the mode-based
	 * overlay is built, overriding that overlay's type.
	 */
	private static int pendingSkin = -1;
	/**
	 * When not -1 and SendStatusScreen.usedCounts[0] is nonzero, enterState gives the player's
	 * first two children this subtype and places them 30 px to each side.
	 */
	private static int skinIndex = -1;
	/**
	 * Set by a boss's enterState and cleared when the boss dies in takeDamage. applyHit returns
	 * early while it points at a boss that is not ready.
	 */
	public static Actor boss;
	/**
	 * Decremented in update once the death animation has played; at 0 the game moves to scene 34.
	 * enterState raises it to at least 1.
	 */
	public static int lives;
	/**
	 * Runs from 0 to maxWeaponLevel. At the maximum the player uses subtypes 9 to 13 instead of 1
	 * to 5. The subtype 4 pickup raises it and applyHit can lower it.
	 */
	public static int weaponLevel;
	/**
	 * The weapon level before the last change. The pickup code compares it with weaponLevel to
	 * spot the single step from 2 to 3.
	 */
	private static int prevWeaponLevel;
	public static int maxWeaponLevel = 3;
	/**
	 * Takes 0, 1 or 2 in the branches shown. It picks the player type in activate, the health
	 * bonus, the move boost, the bomb pattern, the companion type and the companion's height above
	 * the player.
	 */
	public static int mode = 1;
	/**
	 * Grows by energyRate on each takeDamage call while no companion is out, up to maxEnergy. The
	 * burst key adds 300, and a summon sets it back to maxEnergy.
	 */
	public static int energy;
	public static int maxEnergy = 300;
	/**
	 * Checked by the companion key. A value of 3 at the last phase summons the type 15 companion,
	 * and each summon at level 3 advances phase.
	 */
	public static int energyLevel = 0;
	/**
	 * Counts level-3 summons and wraps at phaseCount (3). A phase of 2 or more together with
	 * energyLevel 3 selects the type 15 companion.
	 */
	public static int phase = 0;
	private static int phaseCount = 3;
	/**
	 * Cleared while the type 15 companion flies up and restored when it leaves the top. While it
	 * is false, the movement steps and spawn helpers do not call attachCompanion.
	 */
	private static boolean canGrab = true;
	public int health;
	public int maxHealth;
	/**
	 * Works with verticalLatch and the two diagonal flags. handleInput sets one value while a key
	 * is held and the movement step sets the other. After the key is released, the leftover value
	 * lets the release check end the move.
	 */
	private static boolean horizontalLatch;
	private static boolean verticalLatch;
	private static boolean diagonalHeldB;
	private static boolean diagonalHeldA;
	/**
	 * Capped at 9 by pickups. The value -1 lets the bomb key fire without using a missile, even
	 * while screenClearActive is set.
	 */
	public static int missiles;
	/**
	 * Shield count, capped at 9 by pickups. Each use restores 140 health.
	 */
	static int shields = 0;
	/**
	 * Burst count, capped at 9 by pickups. Each use adds 300 energy.
	 */
	static int bursts = 0;
	public static int energyRate = 1;
	/**
	 * Set when a bomb fires or a boss dies. While it is set, further bombs are blocked and a dead
	 * boss is not yet removed from the pool.
	 */
	public static boolean screenClearActive;
	public int subState = 0;
	/**
	 * Sized from spawnData[2] in activate, or given 5 or 15 entries by enterState for some types.
	 * update copies this actor's position into the non-null entries each tick.
	 */
	public Actor[] children;
	/**
	 * Animation players bound to this actor; index 0 is the main one. When the actor dies,
	 * takeDamage drops every index from 1 on.
	 */
	public AnimationPlayer[] overlays;
	public int shotDamage;
	public int shotSpeed;
	public int fireDelay;
	/**
	 * Shared scratch boxes. getBounds writes into the array it is given, so a box read from hitbox
	 * is only valid until the next getBounds(hitbox) call on any actor.
	 */
	public static int[] hitbox = new int[4];
	public static int[] scratchBox = new int[4];
	public static int[] auxBox = new int[4];
	/**
	 * Filled by intersects with this actor's own box before the comparison.
	 */
	private static int[] otherBox = new int[4];
	public int hitPart;
	public boolean active;
	private boolean playedOnce;
	public int type;
	protected int subtype;
	/**
	 * Index into anim's frame tables, taken from frameData. getBounds reads 8 box ints for each
	 * frame, starting at frame << 3.
	 */
	private int frame;
	/**
	 * Position in the frameData sequence of the current subtype. render advances it once per drawn
	 * tick while the animation is not paused.
	 */
	protected int frameTick;
	protected int tag;
	/**
	 * Completed animation passes. For inactive actors, render sets finished when this equals
	 * delay.
	 */
	private int loopCount;
	/**
	 * For inactive actors, the loopCount at which the end of the animation marks the actor
	 * finished. Companions get 2 * energyLevel + 1 here.
	 */
	protected int delay;
	/**
	 * Ticks since activation or spawn, incremented at the end of update. The movement patterns and
	 * pickups time themselves by it.
	 */
	protected int age;
	/**
	 * 8.8 fixed point: 30720 is pixel column 120, the middle of the 240 px screen.
	 */
	protected int posX;
	protected int posY;
	public int renderLayer;
	/**
	 * Added to posX and posY each tick, and themselves grown by accelX and accelY. setMotion
	 * derives all four values from a speed and an angle.
	 */
	private int velX;
	private int velY;
	/**
	 * Stored as speed plus the last accel passed to setMotion. Patterns that call setMotion every
	 * tick with an accel therefore change speed step by step.
	 */
	protected int speed;
	private int accelX;
	private int accelY;
	/**
	 * In degrees. update and updateMovement fold it back into 0 to 360 after re-aiming.
	 */
	protected int angle;
	/**
	 * Selects the case in applyPattern. The value -1 means no pattern and no direction-based
	 * subtype.
	 */
	protected int motionPattern;
	private boolean flipY;
	private boolean flipX;
	/**
	 * Passed to anim.draw as the image set. It is 1 for one drawn frame after a hit and 0
	 * otherwise.
	 */
	private int frameToggle;
	/**
	 * Per-type TileMap taken from GameCanvas.tileMaps; null in a free actor.
	 */
	public TileMap anim;
	/**
	 * Pool slot; -1 means free. activate refuses an actor whose slot is already 0 or more.
	 */
	public int slot;
	/**
	 * The record index into GameCanvas.indexTable that activate reads. A type 44 enterState flags
	 * the same index in GameCanvas.entityState.
	 */
	public int entityIndex;
	/**
	 * Cleared by takeDamage on death. The next update then frees the actor, so a dead actor stays
	 * one more tick.
	 */
	public boolean ready;
	/**
	 * Exempts the actor from the off-screen removal at the end of update. finished still removes
	 * it.
	 */
	boolean ignoreWorld;
	/**
	 * A request for removal, honoured at the end of update.
	 */
	boolean finished;
	public boolean removed = false;
	/**
	 * Player position saved by moveToSpawn and restored by restorePosition.
	 */
	private static int savedX;
	private static int savedY;
	/**
	 * Set by startDialogue and cleared by a boss's enterState. Each boss therefore starts its
	 * dialogue only once after its entry glide.
	 */
	private static boolean introPlaying;
	/**
	 * Shared boss timeline counter. Bosses advance it only in subState 0 and act on exact values
	 * of it.
	 */
	public static int tick;
	/**
	 * True during a boss's entry glide. While it is set, the boss ignores damage and does not
	 * orbit; the glide ends by toggling it off.
	 */
	public static boolean hovering;
	/**
	 * In degrees, stepped by 2 on each orbitAnchor call and reset to 0 past 359.
	 */
	static int orbitAngle;
	/**
	 * The boss position when the entry glide ended; orbitAnchor adds its offsets to it.
	 */
	private static int anchorX;
	private static int anchorY;
	/**
	 * Per-mode tweaks read by index: [0] is extra damage per hit, [1] is a pixel boost to player
	 * speed, [2] is extra max health. Mode 1 reads normalTable[0] and [1], mode 0 reads
	 * normalTable[2], mode 2 reads hardTable[2], and mode 3 reads hardTable[0].
	 */
	private static int[] normalTable = { 1, 3, 100, 60 };
	private static int[] hardTable = { 1, 3, 500, 60 };
	/**
	 * Vertical step for the scripted ascents. Each tick posY changes by verticalSpeed << 4, then
	 * verticalSpeed drops by 2 * gravity, so the steps run -16, -48, -80 raw units. Type 45 and
	 * updatePlayerState share this one value.
	 */
	static int verticalSpeed = -1;
	static int gravity = 1;
	/**
	 * Reset to 0 by handleInput on any matching key and incremented by each update. Horizontal
	 * moves end only after more than 3 idle ticks.
	 */
	private static int idleTicks;
	private static int lastMode = 0;
	/**
	 * Ticks since the last bomb, counted only while player control runs. A bomb needs more than
	 * 90.
	 */
	public static int attackTimer = 90;
	/**
	 * Ticks since the last companion ended. A burst needs more than 90.
	 */
	private static int burstTimer = 90;
	/**
	 * Used by type 22: the tick spacing for its drops after a hit. It shrinks by 1 every 5 ticks
	 * down to a floor of 1.
	 */
	private int chargeDelay = 4;
	private boolean toggle = false;
	/**
	 * State for motionPattern 10. swayOffset walks up to swayLimit and back, swayCycles counts the
	 * times swayOffset equals swayTarget, and the walk stops once swayCycles passes swayMax.
	 */
	private int swayOffset = 0;
	private int swayCycles = 0;
	private int swayMax = 3;
	private int swayLimit = 14;
	private int swayTarget = 12;
	private int swayAmplitude = 180;
	/**
	 * Pixels dropped per tick in motionPattern 10; type 22 uses 1.
	 */
	private int fallSpeed = 2;
	/**
	 * Set by a hit. render shows one frame of the second image set and then clears it, and type 22
	 * takes it as the cue to release a drop.
	 */
	public boolean flashing;
	/**
	 * 16-bit fields from the level record. [0] is health, [1] is the motion pattern or the boss
	 * shot damage, [2] is the child and overlay count, and [12] is the type 16 variant; activate
	 * reads further fields.
	 */
	private short[] spawnData;

	/**
	 * Takes a pooled actor from GameCanvas.allocActor and fills it directly, without a level
	 * record. flipX is set before setMotion because setMotion negates velX when flipX is on. anim
	 * is set before resetFrame because resetFrame reads anim.frameData. enterState runs last
	 * because it reads type, subtype and position.
	 */
	public static Actor spawnFromPool(int type, int subtype, int motionPattern, int x, int y,
			int imgData, int speed, int angle, boolean flipX, boolean flipY) {
		Actor actor = GameCanvas.allocActor(-1, true);
		actor.active = true;
		actor.posX = x;
		actor.posY = y;
		actor.type = type;
		actor.subtype = subtype;
		actor.anim = GameCanvas.tileMaps[type];
		actor.flipX = flipX;
		actor.flipY = false;
		actor.overlays = null;
		actor.angle = angle;
		actor.motionPattern = motionPattern;
		// Derives the velocity from speed and angle at the new position; speed is then written
		// again with the plain argument.
		actor.setMotion(actor.posX, actor.posY, speed, 0, angle);
		actor.speed = speed;
		actor.loopCount = 0;
		actor.delay = 0;
		actor.age = 0;
		actor.ignoreWorld = false;
		actor.tag = 0;
		actor.resetFrame();
		actor.enterState();
		return actor;
	}

	/**
	 * Reinitialises an actor the caller already holds, without going through the pool. The actor
	 * sits at 0,0 with no speed, angle -1 and no pattern, and the updates for types 49 to 52 place
	 * it each tick.
	 */
	public static Actor resetSprite(Actor actor, int type, int subtype, int motionPattern,
			int x, int y, int imgData, int speed, int angle, boolean flipX,
			boolean flipY) {
		actor.active = true;
		actor.posX = 0;
		actor.posY = 0;
		actor.type = type;
		actor.subtype = subtype;
		actor.anim = GameCanvas.tileMaps[type];
		actor.flipX = false;
		actor.flipY = false;
		actor.overlays = null;
		actor.angle = -1;
		actor.motionPattern = -1;
		actor.setMotion(actor.posX, actor.posY, 0, 0, -1);
		actor.speed = 0;
		actor.loopCount = 0;
		actor.delay = 0;
		actor.age = 0;
		actor.ignoreWorld = false;
		actor.tag = 0;
		actor.resetFrame();
		actor.enterState();
		return actor;
	}

	/**
	 * Binds a new AnimationPlayer to this actor in overlays[i]. The array must already exist;
	 * activate sizes it from spawnData[2].
	 */
	private void setOverlay(int i, int type, int tileId, int yOffset,
			int sheetIndex, int shotSpriteId) {
		overlays[i] = new AnimationPlayer(type, this, 0,
				yOffset, sheetIndex, shotSpriteId);
	}

	/**
	 * Drops the animation and overlays, then resets the actor. Returns false without resetting
	 * when the actor holds no slot.
	 */
	final boolean recycle() {
		if (anim != null) {
			anim = null;
		}
		if (overlays != null) {
			overlays = null;
		}
		if (slot < 0) {
			return false;
		}
		reset();
		slot = -1;
		return true;
	}

	/**
	 * Per-type setup, run once when an actor starts. Every path first marks the actor ready and
	 * not finished, on render layer 6.
	 */
	public final void enterState() {
		ready = true;
		finished = false;
		renderLayer = 6;
		switch (type) {
		case 0:
		case 8:
		case 9:
			// The player starts at column 120; its row comes from the record or the spawn
			// arguments.
			player = this;
			posX = 30720;
			// Mode 0 adds 100 and mode 2 adds 500 to whatever maxHealth already holds, then health
			// starts full. For example, a record value of 1000 in mode 2 gives 1500.
			if (mode == 0) {
				maxHealth += normalTable[2];
				health = maxHealth;
			} else if (mode == 1) {
				health = maxHealth;
			} else if (mode == 2) {
				maxHealth += hardTable[2];
				health = maxHealth;
			}
			renderLayer = 10;
			subState = 0;
			if (lives <= 0) {
				lives = 1;
			}
			ignoreWorld = true;
			// This branch, like every player path below, needs at least four children and six
			// overlays. 7680 puts the two skin children 30 px to either side.
			if (SendStatusScreen.usedCounts[0] != 0 && skinIndex != -1) {
				children[0] = spawnFromPool(1, skinIndex, motionPattern,
						posX - 7680, posY, -1, -1, -1, true, false);
				children[0].renderLayer = 11;
				children[1] = spawnFromPool(1, skinIndex, motionPattern,
						posX + 7680, posY, -1, -1, -1, false, false);
				children[1].renderLayer = 11;
				setOverlay(0, 0, 0, 0, 1, 0);
			} else {
				// Without a skin, both children sit on the player and overlay 0 is placed 30 or 33
				// px above it, with its type depending on mode.
				switch (mode) {
				case 0:
					children[0] = spawnFromPool(1, 0, motionPattern,
							posX, posY, -1, -1, -1, false, false);
					children[0].renderLayer = 11;
					children[1] = spawnFromPool(1, 0, motionPattern,
							posX, posY, -1, -1, -1, false, false);
					children[1].renderLayer = 11;
					setOverlay(0, -3, 0, -7680, 1, 0);
					break;
				case 1:
					children[0] = spawnFromPool(1, 0, motionPattern,
							posX, posY, -1, -1, -1, false, false);
					children[0].renderLayer = 11;
					children[1] = spawnFromPool(1, 0, motionPattern,
							posX, posY, -1, -1, -1, false, false);
					children[1].renderLayer = 11;
					setOverlay(0, -2, 0, -8448, 1, 0);
					break;
				case 2:
					children[0] = spawnFromPool(1, 0, motionPattern,
							posX, posY, -1, -1, -1, false, false);
					children[0].renderLayer = 11;
					children[1] = spawnFromPool(1, 0, motionPattern,
							posX, posY, -1, -1, -1, false, false);
					children[1].renderLayer = 11;
					setOverlay(0, 0, 0, -7680, 1, 0);
					break;
				default:
					break;
				}
			}
			if (pendingSkin != -1) {
				player.overlays[0].type = pendingSkin;
			}
			// The children are marked ignoreWorld, so the off-screen check never frees them while
			// the player moves near the edges.
			children[0].ignoreWorld = true;
			children[1].ignoreWorld = true;
			children[2] = spawnFromPool(1, 0, motionPattern, posX,
					posY, -1, -1, -1, false, false);
			children[2].renderLayer = 11;
			children[2].ignoreWorld = true;
			children[3] = spawnFromPool(1, 0, motionPattern, posX,
					posY, -1, -1, -1, false, false);
			children[3].renderLayer = 11;
			children[3].ignoreWorld = true;
			// Overlays 1 to 5 get type -1; updateOverlays drives these as trail segments.
			for (int m = 1; m < 6; m++) {
				setOverlay(m, -1, 0, 0, 1, 0);
			}
			return;

		case 1:
			// Placed at pixel (120, 106) on layer 12, and the background music player is closed.
			if (subtype == 8) {
				renderLayer = 12;
				posX = 30720;
				posY = 27136;
				GameUtils.closePlayer(GameCanvas.bgmPlayer);
			}
			return;

		case 5:
			renderLayer = 12;
			return;

		case 7:
			if (subtype == 11) {
				renderLayer = 12;
				posX = 30720;
				posY = 27136;
				GameUtils.closePlayer(GameCanvas.bgmPlayer);
			}
			return;

		case 16:
			// Type 16 spawns its parts afresh, so any previous children are dropped first.
			for (int m = 0; m < children.length; m++) {
				children[m] = null;
			}
			// spawnData[12] picks the variant. Variants 2 and 4 build two layer-5 parts of type 30
			// or 29 that share spawnData[0] as health, and getBounds then uses children[2] as the
			// box.
			switch (spawnData[12]) {
			case 0:
			case 1:
			case 3:
				return;
			case 2:
				renderLayer = 5;
				children[1] = spawnFromPool(30, 17, -1, posX, posY,
						-1, 0, angle, false, false);
				children[2] = spawnFromPool(30, 1, motionPattern, posX,
						posY, -1, 0, 0, false, false);
				children[2].renderLayer = 5;
				children[1].renderLayer = 5;
				children[1].health = spawnData[0];
				children[2].health = spawnData[0];
				return;
			case 4:
				renderLayer = 5;
				children[1] = spawnFromPool(29, 17, motionPattern, posX,
						posY, -1, 0, angle, false, false);
				children[2] = spawnFromPool(29, 1, motionPattern, posX,
						posY, -1, 0, 0, false, false);
				children[1].health = spawnData[0];
				children[2].health = spawnData[0];
				children[2].renderLayer = 5;
				children[1].renderLayer = 5;
				break;
			default:
				break;
			}
			return;

		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
			renderLayer = 6;
			return;

		case 22:
			// Snaps to column 20 on the left half and to 220 (56320 >> 8) on the right. Only a
			// right-side actor gets the negated swayTarget, which changes the point at which
			// applyPattern counts a sway cycle.
			renderLayer = 9;
			fallSpeed = 1;
			swayMax = 5;
			if (posX >> 8 < 120) {
				posX = 5120;
				break;
			}
			posX = 56320;
			swayTarget = -swayTarget;
			return;

		case 23:
			// Same column snap as type 22. A right-side actor negates swayLimit, the bound
			// swayOffset climbs to, and keeps the default fall speed and swayMax.
			renderLayer = 9;
			if (posX >> 8 < 120) {
				posX = 5120;
				break;
			}
			posX = 56320;
			swayLimit = -swayLimit;
			return;

		case 29:
		case 30:
			return;

		case 31:
			renderLayer = 7;
			children = new Actor[5];
			return;

		case 32:
			// Boss entry, repeated for each boss type: three attack overlays, a glide at speed
			// 1024 (4 px per tick) along angle 0, hovering turned on so damage is ignored, the
			// game flagged paused, and boss music started. update ends the glide after a per-boss
			// number of ticks.
			setOverlay(0, 97, 0, 0, 33, 1);
			setOverlay(1, 98, 0, 0, 33, 2);
			setOverlay(2, 99, 0, 0, 33, 3);
			setMotion(posX, posY, 1024, 0, 0);
			hovering = true;
			introPlaying = false;
			GameCanvas.isPaused = true;
			renderLayer = 7;
			boss = this;
			GameCanvas.playStageMusic(18);
			return;

		case 34:
			setOverlay(0, 94, 0, 0, 35, 1);
			setOverlay(1, 95, 0, 0, 35, 2);
			setOverlay(2, 96, 0, 0, 35, 3);
			setMotion(posX, posY, 1024, 0, 0);
			hovering = true;
			introPlaying = false;
			GameCanvas.isPaused = true;
			renderLayer = 7;
			boss = this;
			GameCanvas.playStageMusic(18);
			return;

		case 36:
			setOverlay(0, 91, 0, 0, 37, 1);
			setOverlay(1, 92, 0, 0, 37, 2);
			setOverlay(2, 93, 0, 0, 37, 3);
			setMotion(posX, posY, 1024, 0, 0);
			hovering = true;
			introPlaying = false;
			GameCanvas.isPaused = true;
			renderLayer = 7;
			boss = this;
			GameCanvas.playStageMusic(18);
			return;

		case 38:
			setOverlay(0, 88, 0, 0, 39, 1);
			setOverlay(1, 89, 0, 0, 39, 2);
			setOverlay(2, 90, 0, 0, 39, 3);
			setMotion(posX, posY, 1024, 0, 0);
			hovering = true;
			introPlaying = false;
			GameCanvas.isPaused = true;
			renderLayer = 7;
			boss = this;
			GameCanvas.playStageMusic(18);
			return;

		case 40:
			setOverlay(0, 85, 0, 0, 41, 1);
			setOverlay(1, 86, 0, 0, 41, 2);
			setOverlay(2, 87, 0, 0, 41, 3);
			setMotion(posX, posY, 1024, 0, 0);
			hovering = true;
			introPlaying = false;
			GameCanvas.isPaused = true;
			renderLayer = 7;
			boss = this;
			GameCanvas.playStageMusic(18);
			return;

		case 42:
			// Same setup as the other bosses, but the last overlay argument runs 3, 1, 2.
			setOverlay(0, 82, 0, 0, 43, 3);
			setOverlay(1, 83, 0, 0, 43, 1);
			setOverlay(2, 84, 0, 0, 43, 2);
			setMotion(posX, posY, 1024, 0, 0);
			hovering = true;
			introPlaying = false;
			GameCanvas.isPaused = true;
			renderLayer = 7;
			boss = this;
			GameCanvas.playStageMusic(18);
			break;

		case 44:
			// Subtype 0 opens the dialogue range stored in spawnData[1] and [2], unless the
			// tutorial is done on stage 0 or the stage is already cleared. It sets bit 0x10 in
			// entityState for this record, the bit that clearBit4 removes.
			if (subtype == 0) {
				if (DebugLog.tutorialDone && GameCanvas.stageIndex == 0
						|| DebugLog.stageCleared[GameCanvas.stageIndex]) {
					return;
				}
				Sprite.clearAll();
				GameCanvas.entityState[entityIndex] |= 0x10;
				GameCanvas.dialogueActive = true;
				GameCanvas.dialogueStep = 0;
				if (GameCanvas.noDialogue) {
					GameCanvas.noDialogue = false;
					GameCanvas.dialogueLine = spawnData[1];
					GameCanvas.dialogueEnd = spawnData[2];
				}
			}
			// Subtype 2 shows help icon spawnData[3] (1 to 5) at the player; any other value
			// spawns nothing.
			if (subtype == 2) {
				if (DebugLog.tutorialDone && GameCanvas.stageIndex == 0) {
					return;
				}
				switch (spawnData[3]) {
				case 1:
					spawnFromPool(47, 1, 9, player.posX,
							player.posY, -1, 0, -1, false, false);
					break;
				case 2:
					spawnFromPool(47, 2, 9, player.posX,
							player.posY, -1, 0, -1, false, false);
					break;
				case 3:
					spawnFromPool(47, 3, 9, player.posX,
							player.posY, -1, 0, -1, false, false);
					break;
				case 4:
					spawnFromPool(47, 4, 9, player.posX,
							player.posY, -1, 0, -1, false, false);
					break;
				case 5:
					spawnFromPool(47, 5, 9, player.posX,
							player.posY, -1, 0, -1, false, false);
					break;
				default:
					break;
				}
			}
			// Subtype 1 puts a scrolling image into the first free slot of the ten
			// StageRenderer.sprites, loading its image once into
			// GameCanvas.effectImages[spawnData[3]]. With all slots taken nothing is added, and a
			// failed load only prints the stack trace.
			if (subtype == 1) {
				for (int m = 0; m < 10; m++) {
					if (StageRenderer.sprites[m] == null) {
						short kind = spawnData[3];
						if (GameCanvas.effectImages[kind] == null) {
							try {
								switch (kind) {
								case 0:
									GameCanvas.effectImages[0] = Image.createImage("/guangdian1.png");
									break;
								case 1:
									GameCanvas.effectImages[1] = Image.createImage("/guangdian2.png");
									break;
								case 2:
									GameCanvas.effectImages[2] = Image.createImage("/guangdian3.png");
									break;
								case 3:
									GameCanvas.effectImages[3] = Image.createImage("/yun.png");
									break;
								default:
									break;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						StageRenderer.sprites[m] = new ScrollingImage(
								posX >> 8, posY >> 8,
								spawnData[4],
								GameCanvas.effectImages[kind]);
						return;
					}
				}
				return;
			}
			return;

		case 45:
			renderLayer = 12;
			return;

		case 46:
			// Types 46 and 49 to 52 build their children once, as fresh Actors, on the first call.
			// Later calls find children already set and do nothing.
			if (children == null) {
				children = new Actor[5];
				for (int m = 0; m < 5; m++) {
					children[m] = new Actor();
				}
				return;
			}
			break;

		case 49:
			if (children == null) {
				children = new Actor[5];
				for (int m = 0; m < 5; m++) {
					children[m] = new Actor();
				}
				if (GameCanvas.coverActor != null) {
					// These calls fill the children of the stored coverActor, not the array just
					// created. They only work if coverActor is this actor.
					GameCanvas.coverActor.children[0] = resetSprite(GameCanvas.coverActor.children[0], 49, 0, -1, 0, 0, -1, 0, -1, false, false);
					GameCanvas.coverActor.children[1] = resetSprite(GameCanvas.coverActor.children[1], 49, 1, -1, 0, 0, -1, 0, -1, false, false);
					GameCanvas.coverActor.children[2] = resetSprite(GameCanvas.coverActor.children[2], 49, 2, -1, 0, 0, -1, 0, -1, false, false);
					GameCanvas.coverActor.children[2].active = false;
					GameCanvas.coverActor.children[3] = resetSprite(GameCanvas.coverActor.children[3], 49, 3, -1, 0, 0, -1, 0, -1, false, false);
					return;
				}
			}
			break;

		case 50:
			if (children == null) {
				children = new Actor[5];
				for (int m = 0; m < 5; m++) {
					children[m] = new Actor();
				}
				GameCanvas.selectEffectActor.children[0] = resetSprite(GameCanvas.selectEffectActor.children[0], 50, 0, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.selectEffectActor.children[1] = resetSprite(GameCanvas.selectEffectActor.children[1], 50, 1, -1, 0, 0, -1, 0, -1, false, false);
				return;
			}
			break;

		case 51:
			if (children == null) {
				// Fifteen children, five each of subtypes 0, 1 and 2, all filled through
				// GameCanvas.effectDotsActor.
				children = new Actor[15];
				for (int m = 0; m < 15; m++) {
					children[m] = new Actor();
				}
				GameCanvas.effectDotsActor.children[0] = resetSprite(GameCanvas.effectDotsActor.children[0], 51, 0, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[1] = resetSprite(GameCanvas.effectDotsActor.children[1], 51, 0, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[2] = resetSprite(GameCanvas.effectDotsActor.children[2], 51, 0, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[3] = resetSprite(GameCanvas.effectDotsActor.children[3], 51, 0, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[4] = resetSprite(GameCanvas.effectDotsActor.children[4], 51, 0, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[5] = resetSprite(GameCanvas.effectDotsActor.children[5], 51, 1, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[6] = resetSprite(GameCanvas.effectDotsActor.children[6], 51, 1, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[7] = resetSprite(GameCanvas.effectDotsActor.children[7], 51, 1, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[8] = resetSprite(GameCanvas.effectDotsActor.children[8], 51, 1, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[9] = resetSprite(GameCanvas.effectDotsActor.children[9], 51, 1, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[10] = resetSprite(GameCanvas.effectDotsActor.children[10], 51, 2, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[11] = resetSprite(GameCanvas.effectDotsActor.children[11], 51, 2, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[12] = resetSprite(GameCanvas.effectDotsActor.children[12], 51, 2, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[13] = resetSprite(GameCanvas.effectDotsActor.children[13], 51, 2, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.effectDotsActor.children[14] = resetSprite(GameCanvas.effectDotsActor.children[14], 51, 2, -1, 0, 0, -1, 0, -1, false, false);
				return;
			}
			break;

		case 52:
			if (children == null) {
				children = new Actor[5];
				for (int m = 0; m < 5; m++) {
					children[m] = new Actor();
				}
				GameCanvas.unlockActor.children[0] = resetSprite(GameCanvas.unlockActor.children[0], 52, 0, -1, 0, 0, -1, 0, -1, false, false);
				GameCanvas.unlockActor.children[1] = resetSprite(GameCanvas.unlockActor.children[1], 52, 1, -1, 0, 0, -1, 0, -1, false, false);
				return;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * One game tick for this actor. An actor that is no longer ready gets removed; a boss does
	 * this only while screenClearActive is off and then starts scene 19. After the per-type update, the
	 * common step checks whether the actor left the screen or finished, and if so returns its
	 * slot.
	 */
	public final void update() {
		// The player is never removed here, because the second branch excludes this == player; a
		// dead player stays for the lives logic.
		if (!ready) {
			if (!screenClearActive && type >= 32 && type <= 42) {
				GameCanvas.freeActor(slot);
				GameCanvas.setScene(19);
				GameCanvas.tickCount = 0;
				return;
			}
			if (this != player && (type < 32 || type > 42)) {
				int deathKind;
				// Types 16, 17, 19, 21, 24, 25 and 31 leave behind a type 5 subtype 5 actor, the
				// homing pickup worth 1000 points, on layer 8.
				switch (type) {
				case 16:
				case 17:
				case 19:
				case 21:
				case 24:
				case 25:
				case 31:
					deathKind = 5;
					break;
				default:
					deathKind = 4;
					break;
				}
				if (deathKind == 5) {
					spawnFromPool(5, 5, -1, posX, posY, -1, -1280, 0, false, false).renderLayer = 8;
				}
				GameCanvas.freeActor(slot);
			}
			return;
		}

		switch (type) {
		case 0:
		case 8:
		case 9:
			// In screen states 15, 18 and 19 the player returns early, before the common step, so
			// it is neither aged nor culled.
			if (GameCanvas.screenState != 18 && GameCanvas.screenState != 15
					&& GameCanvas.screenState != 19) {
				playerControl: {
					// Player control only runs while playerControlOn is set and the player is not in
					// subtype 17.
					if (player.subtype != 17 && DebugLog.playerControlOn) {
						attackTimer++;
						burstTimer++;
						// Mode 1 adds normalTable[1] << 8 = 768 to straight moves: 2560 + 768 =
						// 3328, so the player moves 13 px per tick instead of 10.
						int boost;
						if (mode == 1) {
							boost = normalTable[1] << 8;
						} else {
							boost = 0;
						}
						switch (subState) {
						case -1:
							// playedOnce turns true when render finishes one pass of the death
							// subtype 8, so the respawn waits for that animation.
							if (playedOnce) {
								if (--lives > 0) {
									// respawn below the screen and fly back in
									posX = 30720;
									// 94720 is row 370, below the 320 px screen. subState 10 then
									// lifts the player 10 px per tick.
									posY = 94720;
									if (weaponLevel == maxWeaponLevel) {
										player.setSubtype(9);
									} else {
										setSubtype(1);
									}
									subState = 10;
									for (int m = 0; m < children.length; m++) {
										if (children[m] != null && children[m].slot != -1) {
											children[m].setSubtype(0);
										}
									}
									// A respawn falls through to the health check and the child
									// update. Running out of lives skips both and goes to scene
									// 34.
									break;
								}
								GameCanvas.setScene(34);
								break playerControl;
							}
							break;

						case 0:
							handleInput();
							// The idle subtype is set after handleInput has run. A direction
							// pressed from idle therefore takes its own subtype on the next tick,
							// when the movement case calls handleInput again.
							if (weaponLevel == maxWeaponLevel) {
								player.setSubtype(9);
							} else {
								setSubtype(1);
							}
							// A bomb needs more than 90 ticks since the last one, specials
							// enabled, and either a missile with no screen clear running or
							// unlimited missiles (-1).
							if (GameCanvas.isDown(16)
									&& (!screenClearActive && missiles > 0 || missiles == -1)
									&& attackTimer > 90 && DebugLog.specialsEnabled) {
								attackTimer = 0;
								if (missiles > 0) {
									missiles--;
								}
								// Mode 1 bomb: five type 11 shots at fixed pixel points, then
								// random rows that start left of and above the screen and travel
								// at angle 300. For m = 1 and k = 0, x is -30 + randomRange(1, 40)
								// px and y is 8 - randomRange(45, 71) px.
								if (mode == 1) {
									GameCanvas.playSound(3);
									screenClearActive = true;
									int[] firstBatchX = { 50, 50, 170, 180, 120 };
									int[] firstBatchY = { 70, 240, 60, 240, 150 };
									for (int k = 0; k < 5; k++) {
										Actor shot;
										(shot = spawnFromPool(11, 3, 1,
												firstBatchX[k] << 8, firstBatchY[k] << 8,
												-1, 0, 300, true, false)).delay = 3;
										shot.age = k + 18;
										shot.ignoreWorld = true;
										// An inactive shot with a delay is finished by render
										// after that many passes. ignoreWorld keeps it alive while
										// it starts off screen.
										shot.active = false;
										shot.renderLayer = 12;
									}
									// Each cell of the 3 by 4 grid adds a subtype 2 shot and a
									// subtype 1 shot only when their randomRange rolls pass. The
									// type 11 update keeps their row until posX reaches 0.
									for (int k = 0; k < 3; k++) {
										for (int m = 1; m < 5; m++) {
											if (GameUtils.randomRange(0, 10) > 1) {
												Actor shot;
												(shot = spawnFromPool(11, 2, 1,
														-(m * 240 / 4 << 2) / 8 - k * 60 + GameUtils.randomRange(1, 40) << 8,
														(m * 320 / 4 << 2) / 8 - 32 - GameUtils.randomRange(45, 71) << 8, -1,
														2560, 300, true, false)).delay = 60;
												shot.age = 0;
												shot.ignoreWorld = true;
												shot.active = false;
												shot.renderLayer = 12;
											}
											if (GameUtils.randomRange(0, 10) > 3) {
												Actor shot;
												(shot = spawnFromPool(11, 1, 1,
														-(m * 240 / 4 << 2) / 8 - k * 60 + GameUtils.randomRange(1, 40) << 8,
														(m * 320 / 4 << 2) / 8 - 29 - GameUtils.randomRange(45, 71) << 8, -1,
														3840, 300, true, false)).delay = 100;
												shot.age = 0;
												shot.ignoreWorld = true;
												shot.active = false;
												shot.renderLayer = 12;
											}
										}
									}
									// A further seven by seven cells of subtype 0 shots, each k
									// starting 75 px further left, at the fastest speed, 5888.
									for (int k = 0; k < 7; k++) {
										for (int m = 1; m < 8; m++) {
											if (GameUtils.randomRange(0, 10) > 2) {
												Actor shot;
												(shot = spawnFromPool(11, 0, 1,
														-(m * 240 / 4 << 2) / 8 - k * 75 - GameUtils.randomRange(40, 160)
																<< 8,
														m * 320 / 4 * 3 / 5 - 26 - GameUtils.randomRange(106, 146) << 8, -1,
														5888, 300, true, false)).delay = 60;
												shot.age = 0;
												shot.ignoreWorld = true;
												shot.active = false;
												shot.renderLayer = 12;
											}
										}
									}
								} else if (mode == 0) {
									// Mode 0 bomb: three type 10 shots at column 120, starting at
									// rows 350, 500 and 700 below the screen, at angle 180. Type
									// 10 is exempt from the bounds check and is removed once posY
									// goes below 0.
									screenClearActive = true;
									GameCanvas.playSound(3);
									Actor bombShot;
									(bombShot = spawnFromPool(10, 0, -1, 30720, 89600, -1,
											2816, 180, false, false)).delay = 20;
									bombShot.age = 0;
									bombShot.active = false;
									bombShot.renderLayer = 12;
									(bombShot = spawnFromPool(10, 1, -1, 30720, 128000, -1,
											3840, 180, false, false)).delay = 20;
									bombShot.age = 0;
									bombShot.active = false;
									bombShot.renderLayer = 12;
									(bombShot = spawnFromPool(10, 2, -1, 30720, 179200, -1,
											5632, 180, false, false)).delay = 20;
									bombShot.age = 0;
									bombShot.active = false;
									bombShot.renderLayer = 12;
								} else {
									// Other modes: three type 15 subtype 2 actors at pixels (120,
									// 200), (48, 300) and (192, 300).
									screenClearActive = true;
									GameCanvas.playSound(3);
									Actor bombShot;
									(bombShot = spawnFromPool(15, 2, -1, 30720, 51200, -1,
											3840, 180, false, false)).delay = 20;
									bombShot.age = 0;
									bombShot.active = false;
									bombShot.renderLayer = 12;
									(bombShot = spawnFromPool(15, 2, -1, 12288, 76800, -1,
											3840, 180, false, false)).delay = 20;
									bombShot.age = 0;
									bombShot.active = false;
									bombShot.renderLayer = 12;
									(bombShot = spawnFromPool(15, 2, -1, 49152, 76800, -1,
											3840, 180, false, false)).delay = 20;
									bombShot.age = 0;
									bombShot.active = false;
									bombShot.renderLayer = 12;
								}
								GameCanvas.shaking = true;
							} else if (!GameCanvas.isDown(2048)) {
								// The shield and burst keys are read only while key 2048 is up. A
								// shield restores 140 health, capped at maxHealth.
								if (GameCanvas.isDown(16384) && DebugLog.specialsEnabled) {
									if (shields > 0) {
										spawnFlash();
										player.health += 140;
										if (player.health > player.maxHealth) {
											player.health = player.maxHealth;
										}
										shields--;
									}
								} else if (GameCanvas.isDown(32768) && DebugLog.specialsEnabled
										&& burstTimer > 90 && bursts > 0 && companion == null) {
									// A burst needs more than 90 ticks since the last companion
									// ended and no companion out. Energy is capped at maxEnergy.
									spawnFlash();
									if ((energy += 300) > maxEnergy) {
										energy = maxEnergy;
									}
									bursts--;
								}
							}
							// Companion key: with energyLevel 0, energy at 0 or more, and no companion,
							// nothing happens. Since energy is not negative here, in practice a
							// energy level or a companion is needed.
							if (GameCanvas.isDown(1048576) && DebugLog.specialsEnabled) {
								if (energyLevel <= 0 && energy >= 0 && companion == null) {
									break playerControl;
								}
								if (companion == null) {
									// An energyLevel of 3 at the last phase calls the type 15 companion
									// and sets canGrab false. Otherwise a per-mode companion
									// appears above the player; its delay is 2*energyLevel+1 replays,
									// e.g. energyLevel 2 gives 5.
									if (phase >= phaseCount - 1 && energyLevel >= 3) {
										(companion = spawnFromPool(15, 2, -1, 30720, 76800, -1,
												2048, 180, false, false)).delay = 20;
										companion.age = 0;
										companion.active = false;
										companion.renderLayer = 9;
										canGrab = false;
									} else {
										switch (mode) {
										case 0:
											(companion = spawnFromPool(14, 1, -1, player.posX,
													player.posY - 37632, -1, 5120, 180, true,
													false)).delay = (energyLevel << 1) + 1;
											companion.age = 0;
											companion.ignoreWorld = true;
											companion.active = false;
											companion.renderLayer = 9;
											break;
										case 1:
											(companion = spawnFromPool(12, 1, -1, player.posX,
													player.posY - 14592, -1, 5120, 180, true,
													false)).delay = (energyLevel << 1) + 1;
											companion.age = 0;
											companion.ignoreWorld = true;
											companion.active = false;
											companion.renderLayer = 9;
											break;
										case 2:
											(companion = spawnFromPool(13, 1, -1, player.posX,
													player.posY - 37632, -1, 5120, 180, true,
													false)).delay = (energyLevel << 1) + 1;
											companion.age = 0;
											companion.ignoreWorld = true;
											companion.active = false;
											companion.renderLayer = 9;
											break;
										default:
											break;
										}
									}
									// Only a level-3 summon advances phase, and phase wraps to 0
									// at phaseCount, so three such summons cycle it. Every summon
									// also refills energy to maxEnergy.
									if (energyLevel == 3) {
										phase++;
										GameCanvas.tickCount = 0;
									}
									if (phase == phaseCount) {
										phase = 0;
									}
									energy = maxEnergy;
								}
							}
							break;

						case 1:
							handleInput();
							// subState 1 keeps moving while its key is held, and falls back to
							// idle on release. verticalLatch is the latch that verticalLatchKey reads.
							if (verticalLatch && !GameCanvas.isJustPressed(verticalLatchKey())) {
								subState = 0;
								if (weaponLevel == maxWeaponLevel) {
									player.setSubtype(9);
									break playerControl;
								}
								setSubtype(1);
								break playerControl;
							}
							// Upward move at 10 px per tick plus the mode 1 boost. clampPosition
							// keeps the player inside its box.
							velY = -(boost + 2560);
							posY += velY;
							clampPosition();
							verticalLatch = true;
							// attachCompanion pins the companion above the moved player and steps
							// its life cycle. It is skipped while canGrab is cleared for the type
							// 15 companion.
							if (companion != null && canGrab) {
								attachCompanion();
							}
							break;

						case 2:
							handleInput();
							// Key 4 moves with negative velX. The latch is false only after the
							// movement step, so this check fires once the key is no longer seen.
							// The move ends only when idleTicks passes 3; until then the tick does
							// nothing.
							if (!horizontalLatch && !GameCanvas.isJustPressed(horizontalLatchKey())) {
								if (idleTicks > 3) {
									subState = 0;
									if (weaponLevel == maxWeaponLevel) {
										player.setSubtype(9);
									} else {
										setSubtype(1);
									}
								}
								break playerControl;
							}
							velX = -(boost + 2560);
							posX += velX;
							clampPosition();
							horizontalLatch = false;
							if (companion != null && canGrab) {
								attachCompanion();
							}
							// Horizontal and diagonal moves also scroll the level camera; vertical
							// moves do not.
							scrollCamera();
							break;

						case 3:
							handleInput();
							// Mirror of subState 2 for key 8: handleInput clears the latch while
							// the key is held, and this step sets it.
							if (horizontalLatch && !GameCanvas.isJustPressed(horizontalLatchKey())) {
								if (idleTicks > 3) {
									subState = 0;
									if (weaponLevel == maxWeaponLevel) {
										player.setSubtype(9);
									} else {
										setSubtype(1);
									}
								}
								break playerControl;
							}
							velX = boost + 2560;
							posX += velX;
							clampPosition();
							horizontalLatch = true;
							if (companion != null && canGrab) {
								attachCompanion();
							}
							scrollCamera();
							break;

						case 4:
							handleInput();
							// Downward move. Here handleInput sets verticalLatch while key 2 is
							// held and the movement step clears it.
							if (!verticalLatch && !GameCanvas.isJustPressed(verticalLatchKey())) {
								subState = 0;
								if (weaponLevel == maxWeaponLevel) {
									player.setSubtype(9);
									break playerControl;
								}
								setSubtype(1);
								break playerControl;
							}
							velY = boost + 2560;
							posY += velY;
							clampPosition();
							verticalLatch = false;
							if (companion != null && canGrab) {
								attachCompanion();
							}
							break;

						case 5:
							handleInput();
							// Up-left diagonal at a fixed 2560 per axis, with no mode boost. It
							// ends when the flag is set, its key bit is not seen, and the 4+1
							// chord is not fully held.
							if (diagonalHeldA && !GameCanvas.isJustPressed(diagonalKeyBitA())
									&& (!GameCanvas.isJustPressed(4) || !GameCanvas.isJustPressed(1))) {
								subState = 0;
								if (weaponLevel == maxWeaponLevel) {
									player.setSubtype(9);
									break playerControl;
								}
								setSubtype(1);
								break playerControl;
							}
							velX = -2560;
							velY = -2560;
							posX += velX;
							posY += velY;
							clampPosition();
							diagonalHeldA = true;
							if (companion != null && canGrab) {
								attachCompanion();
							}
							scrollCamera();
							break;

						case 6:
							handleInput();
							// Up-right diagonal. It ends unless the 8+1 chord or the latched key
							// bit is seen.
							if (diagonalHeldB && !GameCanvas.isJustPressed(diagonalKeyBitB())
									&& (!GameCanvas.isJustPressed(8) || !GameCanvas.isJustPressed(1))) {
								subState = 0;
								if (weaponLevel == maxWeaponLevel) {
									player.setSubtype(9);
									break playerControl;
								}
								setSubtype(1);
								break playerControl;
							}
							velX = 2560;
							velY = -2560;
							posX += velX;
							posY += velY;
							clampPosition();
							diagonalHeldB = true;
							if (companion != null && canGrab) {
								attachCompanion();
							}
							scrollCamera();
							break;

						case 7:
							handleInput();
							// Down-right diagonal. The movement step clears diagonalHeldA, and
							// handleInput sets it while the key is held.
							if (!diagonalHeldA && !GameCanvas.isJustPressed(diagonalKeyBitA())
									&& (!GameCanvas.isJustPressed(8) || !GameCanvas.isJustPressed(2))) {
								subState = 0;
								if (weaponLevel == maxWeaponLevel) {
									player.setSubtype(9);
									break playerControl;
								}
								setSubtype(1);
								break playerControl;
							}
							velX = 2560;
							velY = 2560;
							posX += velX;
							posY += velY;
							clampPosition();
							diagonalHeldA = false;
							if (companion != null && canGrab) {
								attachCompanion();
							}
							scrollCamera();
							break;

						case 8:
							handleInput();
							// Down-left diagonal, the counterpart that uses diagonalHeldB.
							if (!diagonalHeldB && !GameCanvas.isJustPressed(diagonalKeyBitB())
									&& (!GameCanvas.isJustPressed(4) || !GameCanvas.isJustPressed(2))) {
								subState = 0;
								if (weaponLevel == maxWeaponLevel) {
									player.setSubtype(9);
									break playerControl;
								}
								setSubtype(1);
								break playerControl;
							}
							velX = -2560;
							velY = 2560;
							posX += velX;
							posY += velY;
							clampPosition();
							diagonalHeldB = false;
							if (companion != null && canGrab) {
								attachCompanion();
							}
							scrollCamera();
							break;

						case 10:
							// Respawn climb at 10 px per tick until the player is above row 280,
							// then subState 1 with normal control.
							posY -= 2560;
							if (posY < 71680) {
								subState = 1;
							}
							break;

						default:
							break;
						}
						// Death: the player plays subtype 8, leaves a type 4 remains actor,
						// dismisses any companion and enters subState -1, which waits for the
						// animation before using a life.
						if (subState != -1 && health <= 0) {
							setSubtype(8);
							Actor remains;
							(remains = spawnFromPool(4, 2, -1, posX, posY, -1, 0, 0, false, false)).delay = 0;
							remains.tag = 1;
							remains.active = false;
							remains.renderLayer = renderLayer;
							if (companion != null) {
								companion.setSubtype(0);
							}
							companion = null;
							subState = -1;
						}
						// The children stay on the player's position, also while the player is
						// dead.
						for (int m = 0; m < children.length; m++) {
							if (children[m] != null) {
								children[m].posX = posX;
								children[m].posY = posY;
							}
						}
					}
				}
				// Overlays stop ticking while the player is dead.
				if (subState != -1) {
					updateOverlays();
				}
				break;
			}
			return;

		case 4:
			posY += velY;
			posX += velX;
			velY += accelY;
			velX += accelX;
			// Type 4 debris moves ballistically and is finished after 20 ticks.
			if (age > 20) {
				finished = true;
			}
			break;

		case 5:
			// Subtypes 6, 8 and 18 skip collection and take the timed path below. All other type 5
			// actors move each tick, and the listed subtypes are tested against the player.
			if (subtype != 6 && subtype != 8 && subtype != 18) {
				getBounds(hitbox, 0);
				if (subtype == 4 || subtype == 2 || subtype == 7 || subtype == 3 || subtype == 1
						|| subtype >= 13 && subtype <= 17) {
					// intersects reads the player's own box into its private buffer and compares
					// it with this pickup's box, which is still in hitbox.
					if (player.intersects(hitbox, 0) && player.ready) {
						switch (subtype) {
						case 1:
							if (player.intersects(hitbox, 0) && player.ready) {
								// The missile, burst and shield counts stop at 9; a pickup taken
								// at the cap is still consumed.
								if (missiles < 9) {
									missiles++;
								}
								GameCanvas.playSound(5);
							}
							break;
						case 2:
						case 7:
							if (bursts < 9) {
								bursts++;
							}
							break;
						case 3:
							if (shields < 9) {
								shields++;
							}
							break;
						case 4:
							// weaponLevel goes up to at most 3. The step from 2 to 3 sends the player to
							// spawn 0 and starts subtype 17. A pickup taken at weapon level 3 already
							// gives a score popup instead.
							if (weaponLevel < 3) {
								prevWeaponLevel = weaponLevel;
								weaponLevel++;
							}
							if (weaponLevel == 3 && prevWeaponLevel == 2) {
								prevWeaponLevel = weaponLevel;
								moveToSpawn(0);
								Sprite.clearEnemyShots();
								player.setSubtype(17);
								break;
							}
							if (weaponLevel == 3 && prevWeaponLevel == 3) {
								for (int m = 0; m < GameCanvas.scorePopupValues.length; m++) {
									if (GameCanvas.scorePopupValues[m] == 0) {
										GameCanvas.scorePopupPos[m << 1] = player.posX >> 8;
										GameCanvas.scorePopupPos[(m << 1) + 1] = player.posY >> 8;
										if (subtype == 5) {
											GameCanvas.scorePopupValues[m] = 1000;
											GameCanvas.itemCounts[0] += 1000;
											GameCanvas.totalScore += 1000;
										} else {
											GameCanvas.scorePopupValues[m] = 500;
											GameCanvas.itemCounts[1] += 500;
											GameCanvas.totalScore += 500;
										}
										break;
									}
								}
							}
							break;
						default:
							break;
						}
						onPickup(subtype);
						GameCanvas.freeActor(slot);
						GameCanvas.playSound(4);
					} else if (age < 400 && (subtype < 13 || subtype > 17)) {
						// bounce off the screen edges
						if (posX > 58880) {
							posX = 58880;
							velX = -velX;
						} else if (posX < 2560) {
							posX = 2560;
							velX = -velX;
						}
						// The bounce box runs from 10 to 230 px across and from 10 to 310 px down.
						// After 400 ticks the bouncing stops, and the off-screen check can then
						// remove the pickup.
						if (posY > 79360) {
							posY = 79360;
							velY = -velY;
						} else if (posY < 2560) {
							posY = 2560;
							velY = -velY;
						}
					}
				}
				// Subtype 5 first moves along angle 0 with 512 acceleration, then drifts down at 8
				// px per tick after age 5. Collecting it awards 1000 points and counts a bonus.
				if (subtype == 5) {
					if (player != null) {
						int dx = player.posX - posX;
						int dy = player.posY - posY;
						if (GameUtils.isqrt((dx >> 8) * (dx >> 8) + (dy >> 8) * (dy >> 8)) < 0) {
							speed = 2560;
							setMotion(posX, posY, speed, 0, angle);
						} else if (age > 5) {
							velY = 2048;
						} else {
							setMotion(posX, posY, speed, 512, 0);
						}
						// Converts atan2Angle's result to degrees by scaling it by 360/255 with 14
						// fractional bits. For example, 64 gives (1048576 / 255) * 360 >> 14 = 90.
						angle = (GameUtils.atan2Angle(dy, dx) << 14) / 255 * 360 >> 14;
						if (angle < 0) {
							angle = 360 + angle;
						} else if (angle > 360) {
							angle -= 360;
						}
					}
					if (player.intersects(hitbox, 0) && player.ready) {
						onPickup(subtype);
						// The score goes into the first popup slot whose value is 0. If every slot
						// is busy, no points are given, but the pickup is still freed.
						for (int m = 0; m < GameCanvas.scorePopupValues.length; m++) {
							if (GameCanvas.scorePopupValues[m] != 0) {
								continue;
							}
							GameCanvas.scorePopupPos[m << 1] = player.posX >> 8;
							GameCanvas.scorePopupPos[(m << 1) + 1] = player.posY >> 8;
							if (subtype == 5) {
								GameCanvas.scorePopupValues[m] = 1000;
								GameCanvas.itemCounts[0] += 1000;
								GameCanvas.totalScore += 1000;
								GameCanvas.bonusCount++;
							} else {
								GameCanvas.scorePopupValues[m] = 500;
								GameCanvas.itemCounts[1] += 500;
								GameCanvas.totalScore += 500;
							}
							break;
						}
						GameCanvas.freeActor(slot);
						GameCanvas.playSound(5);
					}
				}
				updateMovement2();
				break;
			}
			// Subtypes 8 and 18 release one pickup at exactly age 30, 3 px to the right and 25 px
			// below, heading up to 60 degrees either way: subtype 8 drops subtype 4 and subtype 18
			// drops subtype 1. From then on the actor stays subtype 6.
			if (age > 0 && age >= 30) {
				if (age == 30) {
					switch (subtype) {
					case 8:
						spawnFromPool(5, 4, -1, posX + 768, posY + 6400, -1, 1024,
								GameUtils.randomRange(-60, 60), false, false).renderLayer = 12;
						break;
					case 18:
						spawnFromPool(5, 1, -1, posX + 768, posY + 6400, -1, 1024,
								GameUtils.randomRange(-60, 60), false, false).renderLayer = 12;
						break;
					default:
						break;
					}
				}
				setSubtype(6);
			}
			updateFrame();
			break;

		case 10:
			posY += velY;
			posX += velX;
			velY += accelY;
			velX += accelX;
			break;

		case 11:
			// Type 11 keeps its row until it reaches column 0, so bomb shots spawned left of the
			// screen slide in horizontally before their vertical motion starts.
			if (posX >= 0) {
				posY += velY;
			}
			posX += velX;
			velY += accelY;
			velX += accelX;
			applyPattern();
			break;

		case 12:
		case 13:
		case 14:
			// A companion type only follows the player while it is the current companion; a
			// dismissed one stays where it was.
			if (companion == this) {
				attachCompanion();
			}
			break;

		case 15:
			switch (subtype) {
			case 2:
				// Subtype 2 plays once, then subtype 3 flies off. Once it passes row -29,
				// loopCount = delay lets render finish it, and canGrab is restored.
				if (frame >= anim.frameCounts[subtype] - 1) {
					setSubtype(3);
				}
				break;
			case 3:
				posY += velY;
				posX += velX;
				velY += accelY;
				velX += accelX;
				if (posY >> 8 < -29) {
					loopCount = delay;
					if (!canGrab) {
						companion = null;
					}
					canGrab = true;
				}
				break;
			default:
				break;
			}
			break;

		case 16:
			try {
				// Errors in the type 16 update are logged, and the tick continues to the common
				// step.
				if (ready) {
					updateOverlays();
					updateMovement();
					for (int m = 0; m < children.length; m++) {
						if (children[m] != null) {
							children[m].posX = posX;
							children[m].posY = posY;
						}
					}
				}
				break;
			} catch (Exception e) {
				DebugLog.logException(e);
				break;
			}

		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
			updateFrame();
			break;

		case 22:
			updateFrame();
			if (flashing) {
				// A flashing type 22 releases a type 5 subtype 5 actor, in mode 1 at once. In
				// other modes it waits until tickCount is a multiple of chargeDelay, which drops
				// by 1 every 5 ticks. With chargeDelay 4, for example, a drop can appear only on
				// ticks 0, 4, 8 and so on.
				if (mode == 1) {
					spawnFromPool(5, 5, -1, posX, posY, -1, -1280, 300,
							false, false).renderLayer = 13;
					flashing = false;
					break;
				}
				if (GameCanvas.tickCount % 5 == 0 && chargeDelay > 1) {
					chargeDelay--;
				}
				if (flashing && GameCanvas.tickCount % chargeDelay == 0) {
					spawnFromPool(5, 5, -1, posX, posY, -1, -1280, 300,
							false, false).renderLayer = 13;
					flashing = false;
				}
			}
			break;

		case 23:
			updateFrame();
			// Every 45 ticks it drops a pickup of subtype roll + 1. A first roll of 1 is rolled
			// again once, so subtype 2 comes up less often.
			if (GameCanvas.tickCount % 45 == 0) {
				int dropRoll;
				if ((dropRoll = GameUtils.randomRange(1, 3)) == 1) {
					dropRoll = GameUtils.randomRange(1, 3);
				}
				spawnFromPool(5, dropRoll + 1, -1, posX, posY, -1, 1024,
						GameUtils.randomRange(-60, 60), false, false).renderLayer = 8;
				flashing = false;
			}
			break;

		case 29:
		case 30:
			getBounds(hitbox, 0);
			if (ready) {
				updateMovement();
			}
			break;

		case 31:
			if (ready) {
				updateOverlays();
				updateMovement();
				for (int m = 0; m < children.length; m++) {
					if (children[m] != null) {
						children[m].posX = posX;
						children[m].posY = posY;
					}
				}
			}
			break;

		case 32:
			getBounds(hitbox, 0);
			// After the glide, the boss orbits its anchor and tries to start its stage 1 dialogue.
			// startDialogue sets introPlaying, so the call is not repeated once it gets through.
			if (!hovering) {
				orbitAnchor();
				if (!introPlaying && GameCanvas.stageIndex == 1) {
					startDialogue(11);
				}
			}
			switch (subState) {
			case 0:
				// The glide keeps the entry velocity until tick passes 30, then records the anchor
				// for orbitAnchor.
				if (hovering) {
					posY += velY;
					posX += velX;
					velY += accelY;
					velX += accelX;
					if (tick > 30) {
						hovering = !hovering;
						tick = 0;
						anchorX = posX;
						anchorY = posY;
					}
				} else if (health > maxHealth - maxHealth / 3) {
					// Above two thirds health (more than 6667 of 10000, for example), the timeline
					// picks attack subtypes 2, 3 and 4 at ticks 15, 45 and 65 and restarts at 100;
					// the lower branch runs the same schedule. The end of each animation in render
					// moves subState to 1, 2 or 3, and tick stops advancing until subState returns
					// to 0.
					switch (tick) {
					case 15:
						setSubtype(2);
						break;
					case 45:
						setSubtype(3);
						break;
					case 65:
						setSubtype(4);
						break;
					case 100:
						tick = 0;
						break;
					default:
						break;
					}
				} else {
					switch (tick) {
					case 15:
						setSubtype(2);
						break;
					case 45:
						setSubtype(3);
						break;
					case 65:
						setSubtype(4);
						break;
					case 100:
						tick = 0;
						break;
					default:
						break;
					}
				}
				tick++;
				break;
			// Each attack subState ticks one overlay until its step count reaches the threshold,
			// then chains to the next attack subtype. subState 3 returns to idle subtype 1 and
			// subState 0.
			case 1:
				if (overlays[0] != null) {
					overlays[0].tick();
				}
				if (overlays[0].step == 3) {
					setSubtype(3);
					overlays[0].step = 0;
				}
				break;
			case 2:
				if (overlays[2] != null) {
					overlays[2].tick();
				}
				if (overlays[2].step == 3) {
					setSubtype(4);
					overlays[2].step = 0;
				}
				break;
			case 3:
				if (overlays[1] != null) {
					overlays[1].tick();
				}
				if (overlays[1].step == 3) {
					setSubtype(1);
					subState = 0;
					overlays[1].step = 0;
				}
				break;
			default:
				break;
			}
			for (int m = 0; m < children.length; m++) {
				if (children[m] != null) {
					children[m].posX = posX;
					children[m].posY = posY;
				}
			}
			break;

		case 34:
			// Same scheme as type 32, with a 28-tick glide and attacks at ticks 15, 50 and 70. Its
			// dialogue cue is 21 on stage 2 and 71 elsewhere.
			if (!hovering) {
				orbitAnchor();
				if (!introPlaying) {
					if (GameCanvas.stageIndex == 2) {
						startDialogue(21);
					} else {
						startDialogue(71);
					}
				}
			}
			switch (subState) {
			case 0:
				if (hovering) {
					posY += velY;
					posX += velX;
					velY += accelY;
					velX += accelX;
					if (tick > 28) {
						hovering = !hovering;
						tick = 0;
						anchorX = posX;
						anchorY = posY;
					}
				} else if (health > maxHealth - maxHealth / 3) {
					switch (tick) {
					case 15:
						setSubtype(2);
						break;
					case 50:
						setSubtype(3);
						break;
					case 70:
						setSubtype(4);
						break;
					case 100:
						tick = 0;
						break;
					default:
						break;
					}
				} else {
					switch (tick) {
					case 15:
						setSubtype(2);
						break;
					case 50:
						setSubtype(3);
						break;
					case 70:
						setSubtype(4);
						break;
					case 100:
						tick = 0;
						break;
					default:
						break;
					}
				}
				tick++;
				break;
			case 1:
				if (overlays[0] != null) {
					overlays[0].tick();
				}
				// The thresholds differ from type 32: step 3 for the first overlay and 2 for the
				// others, tested with >=.
				if (overlays[0].step >= 3) {
					setSubtype(3);
					overlays[0].step = 0;
				}
				break;
			case 2:
				if (overlays[1] != null) {
					overlays[1].tick();
				}
				if (overlays[1].step >= 2) {
					setSubtype(4);
					overlays[1].step = 0;
				}
				break;
			case 3:
				if (overlays[2] != null) {
					overlays[2].tick();
				}
				if (overlays[2].step >= 2) {
					setSubtype(1);
					subState = 0;
					overlays[2].step = 0;
				}
				break;
			default:
				break;
			}
			for (int m = 0; m < children.length; m++) {
				if (children[m] != null) {
					children[m].posX = posX;
					children[m].posY = posY;
				}
			}
			break;

		case 36:
			// Types 36 to 42 follow the same scheme in separate methods, each with its own
			// timeline.
			bossPatternA();
			break;

		case 38:
			bossPatternB();
			break;

		case 40:
			bossPatternC();
			break;

		case 42:
			bossPatternD();
			break;

		case 45:
			// Type 45 rises with growing speed only while noDialogue is set, and finishes once
			// posY is below 20 raw units.
			if (GameCanvas.noDialogue) {
				posY += verticalSpeed << 4;
				verticalSpeed -= gravity << 1;
				updateOverlays();
				if (posY < 20) {
					finished = true;
				}
			}
			// At or above row 160 it pins itself there and starts cue 558 once, using canContinue
			// as the one-shot flag. On later ticks above that row it moves to column 120 and
			// switches to subtype 1.
			if (posY <= 40960) {
				if (GameCanvas.canContinue) {
					posY = 40960;
					startDialogue(558);
					GameCanvas.canContinue = false;
					break;
				}
				if (posY < 40960) {
					posX = 30720;
					setSubtype(1);
				}
			}
			break;

		case 47:
			// The help icon follows the player and finishes after 96 ticks.
			posX = player.posX;
			posY = player.posY;
			if (age > 95) {
				finished = true;
			}
			break;

		case 49: {
			// A loopCount of 1 on children[2] marks one finished pass. It is cleared so that the
			// tickCount reset happens once per pass.
			if (children[2].loopCount == 1) {
				children[2].loopCount = 0;
				// Sets tickCount to 18 frames scaled by frameDelay.
				GameCanvas.tickCount = 18 * GameCanvas.frameDelay;
			}
			int offset = 0;
			if (GameCanvas.screenState == 36 || GameCanvas.screenState == 4) {
				offset = -30;
			}
			children[0].posX = 30720;
			children[0].posY = 32768;
			children[1].posX = 30720;
			children[1].posY = 44800;
			children[2].posX = 30720;
			children[2].posY = 67328;
			children[3].posX = 30720;
			// (125 - offset) << 8: in screen states 36 and 4 the bottom child drops to row 155,
			// otherwise it sits at row 125.
			children[3].posY = 125 - offset << 8;
			break;
		}

		case 50:
			children[0].posX = 31488;
			children[0].posY = 35840;
			children[1].posX = 23552;
			children[1].posY = 30720;
			break;

		case 51: {
			// Fixed pixel positions for the fifteen children, shifted into 8.8 below.
			int[] batchX = { 123, 123, 123, 123, 123, 43, 73, 93, 190, 183, 83, 63, 83, 203, 170 };
			int[] batchY = { 40, 123, 123, 123, 123, 123, 183, 93, 173, 123, 83, 123, 193, 153, 83 };
			for (int m = 0; m < 15; m++) {
				children[m].posX = batchX[m] << 8;
				children[m].posY = batchY[m] << 8;
			}
			break;
		}

		case 52:
			children[1].posX = 30720;
			children[1].posY = 44800;
			break;

		default:
			break;
		}
		idleTicks++;
		age++;
		// Removal rules: a non-boss, non-type-10 actor without ignoreWorld is freed once it leaves
		// the GameUtils.inBounds area. finished always frees the actor, type 10 goes once posY is
		// below 0, and type 11 goes once past column 240.
		if (!GameUtils.inBounds(posX >> 8, posY >> 8, -20, -100, 300, 340)
				&& type != 32 && type != 34 && type != 36 && type != 38 && type != 40
				&& type != 42 && type != 10 && !ignoreWorld
				|| finished
				|| type == 10 && posY < 0
				|| type == 11 && posX > 61440) {
			GameCanvas.freeActor(slot);
			frameTick = 0;
		}
	}

	/**
	 * Help icon 50 px above the player on layer 12. It is inactive with delay 0, so it ends at its
	 * first animation end or at the 96-tick limit in update, whichever comes first.
	 */
	private static void spawnHelp(int subtype) {
		Actor helpIcon;
		(helpIcon = spawnFromPool(47, subtype, 1, player.posX, player.posY
				- 12800, -1, 0, -1, false, false)).ignoreWorld = true;
		helpIcon.active = false;
		helpIcon.renderLayer = 12;
	}

	/**
	 * Runs one script character. Digits make the game wait for a key; symbols and letters change
	 * game state and may also wait for a key.
	 */
	public static void runDialogueCommand(char ch) {
		if (ch >= '0' && ch <= '9') {
			GameCanvas.awaitingKey = true;
			// 1 << (4 + digit): '1' waits for 32, '3' for 128, '7' for 2048 and '9' for 8192, the
			// dedicated diagonal bits that handleInput reads. For example, '3' gives 1 << 7 = 128.
			// '0' waits for 16 and also shows help icon 2.
			GameCanvas.awaitedKeys = 1 << 4 + (ch - 48);
			if (ch == '0') {
				GameCanvas.awaitedKeys = 16;
				spawnHelp(2);
			}
			// Digits 2, 4, 6 and 8 are remapped to the movement bits 1, 4, 8 and 2, which
			// handleInput turns into up, left, right and down.
			if (ch == 50) {
				GameCanvas.awaitedKeys = 1;
			}
			if (ch == 52) {
				GameCanvas.awaitedKeys = 4;
			}
			if (ch == 54) {
				GameCanvas.awaitedKeys = 8;
			}
			if (ch == 56) {
				GameCanvas.awaitedKeys = 2;
			}
			// '5' waits for 1 << 9 = 512.
			if (ch == 53) {
				return;
			}
		} else {
			// Symbol and letter keys set energy, phase, energyLevel or health directly, or move the
			// player, and each one flashes a spark.
			if (ch == 35) {
				// '#' fills energy and waits for the burst key bit, 32768.
				energy = maxEnergy;
				GameCanvas.awaitingKey = true;
				DebugLog.specialsUnrestricted = true;
				spawnHelp(4);
				GameCanvas.awaitedKeys = 32768;
				return;
			}
			if (ch == 97) {
				// 'a' resets phase and fills energy, then waits for the companion key bit,
				// 1048576.
				phase = 0;
				energy = maxEnergy;
				GameCanvas.awaitingKey = true;
				GameCanvas.awaitedKeys = 1048576;
				spawnHelp(5);
				return;
			}
			if (ch == 98) {
				// 'b' sets phase 2 and energyLevel 3, so the next companion key press summons the
				// type 15 companion.
				phase = 2;
				energyLevel = 3;
				energy = maxEnergy;
				GameCanvas.awaitingKey = true;
				GameCanvas.awaitedKeys = 1048576;
				spawnHelp(5);
				return;
			}
			if (ch == 42) {
				GameCanvas.awaitingKey = true;
				GameCanvas.awaitedKeys = 16384;
				// '*' lowers health to at most maxHealth - 140, leaving room for the full 140 a
				// shield restores, then waits for the shield key bit, 16384.
				if (player.health > player.maxHealth - 140) {
					player.health = player.maxHealth - 140;
				}
				spawnHelp(3);
				return;
			}
			if (ch == 43) {
				// '+' turns player shots off; '-' moves the player to spawn 0 and turns them back
				// on.
				DebugLog.playerShotsOn = false;
				DebugLog.specialsUnrestricted = false;
				return;
			}
			if (ch == 45) {
				moveToSpawn(0);
				DebugLog.playerShotsOn = true;
				return;
			}
			if (ch == 99) {
				// 'c' and 'd' only move the player to spawn 0.
				moveToSpawn(0);
				return;
			}
			if (ch == 100) {
				moveToSpawn(0);
				return;
			}
			if (ch == 101) {
				// 'e' also turns shots on and shows help icon 1 at the spawn point.
				DebugLog.playerShotsOn = true;
				moveToSpawn(0);
				spawnFromPool(47, 1, -1, player.posX,
						player.posY, -1, 0, -1, false, false);
				return;
			}
			if (ch == 'x') {
				// 'x' moves to scene 41 and negates the player's column, which puts the player off
				// screen.
				GameCanvas.setScene(41);
				GameCanvas.loadingDone = false;
				GameCanvas.hintState = 2;
				GameCanvas.delayFrames = 4;
				player.posX = -player.posX;
			}
		}
	}

	private void updateOverlays() {
		if (overlays != null) {
			for (int m = 0; m < overlays.length; m++) {
				if (overlays[m] != null) {
					trail: {
						// Player trail overlays (index 1 and up) whose trail is not done run three stages:
						// trailPhase 0 pushes out for pushTicks ticks, 1 homes back to the origin,
						// 2 lets the trail catch up. Each stage shifts the six-point history in
						// trailPoints and appends the current point.
						if (this == player && m > 0 && !player.overlays[m].trailDone) {
							AnimationPlayer trailSegment;
							if ((trailSegment = player.overlays[m]).trailPhase == 0) {
								// Push stage: only trailY moves, by pushSpeedY per tick, for
								// pushTicks ticks.
								trailSegment.trailY += trailSegment.pushSpeedY;
								for (int m2 = 0; m2 <= 4; m2++) {
									trailSegment.trailPoints[m2 << 1] = trailSegment.trailPoints[m2 + 1 << 1];
									trailSegment.trailPoints[(m2 << 1) + 1] = trailSegment.trailPoints[(m2 + 1 << 1) + 1];
								}
								trailSegment.trailPoints[10] = trailSegment.trailX;
								trailSegment.trailPoints[11] = trailSegment.trailY;
								trailSegment.pushTicks--;
								if (trailSegment.pushTicks == 0) {
									trailSegment.trailPhase = 1;
								}
							} else if (trailSegment.trailPhase == 1) {
								// home back towards the origin point
								int x = 0 - trailSegment.trailX;
								int y = 0 - trailSegment.trailY;
								// The step is a tenth of the remaining distance; 5120 away, for
								// example, gives 512.
								int vx = x / 10;
								int vy = y / 10;
								int[] minSpeedVector = GameUtils.normalize(vx, vy, 640);
								int[] maxSpeedVector = GameUtils.normalize(vx, vy, 960);
								// Steps shorter than 640 are stretched to length 640, and steps
								// longer than about 1022 (the square root of 1044480) are cut to
								// 960.
								if (vx * vx + vy * vy < 409600) {
									vx = minSpeedVector[0];
									vy = minSpeedVector[1];
								} else if (vx * vx + vy * vy > 1044480) {
									vx = maxSpeedVector[0];
									vy = maxSpeedVector[1];
								}
								// Within 512 raw units (2 px) the segment snaps to the origin.
								// With pushTicks at 100 the trail ends at once; otherwise the
								// catch-up stage follows.
								if (x * x + y * y < 262144) {
									trailSegment.trailX = 0;
									trailSegment.trailY = 0;
									if (trailSegment.pushTicks == 100) {
										trailSegment.trailDone = true;
										break trail;
									}
									trailSegment.trailPhase = 2;
								} else {
									trailSegment.trailX += vx;
									trailSegment.trailY += vy;
								}
								for (int m2 = 0; m2 <= 4; m2++) {
									trailSegment.trailPoints[m2 << 1] = trailSegment.trailPoints[m2 + 1 << 1];
									trailSegment.trailPoints[(m2 << 1) + 1] = trailSegment.trailPoints[(m2 + 1 << 1) + 1];
								}
								trailSegment.trailPoints[10] = trailSegment.trailX;
								trailSegment.trailPoints[11] = trailSegment.trailY;
							} else {
								for (int m2 = 0; m2 <= 4; m2++) {
									trailSegment.trailPoints[m2 << 1] = trailSegment.trailPoints[m2 + 1 << 1];
									trailSegment.trailPoints[(m2 << 1) + 1] = trailSegment.trailPoints[(m2 + 1 << 1) + 1];
								}
								// The trail is done once its two oldest points coincide.
								if (trailSegment.trailPoints[0] == trailSegment.trailPoints[2]
										&& trailSegment.trailPoints[1] == trailSegment.trailPoints[3]) {
									trailSegment.trailDone = true;
								}
							}
						}
					}
					// Overlays of actors other than the player tick only while their actor is
					// above row 240.
					if (posY >> 8 < 240 || this == player) {
						overlays[m].tick();
					}
				}
			}
		}
	}

	private void updateFrame() {
		// The box goes into the shared hitbox even when the actor is not ready, so collision code
		// that reads hitbox after this call sees this actor.
		getBounds(hitbox, 0);
		if (ready) {
			updateOverlays();
			updateMovement2();
			for (int m = 0; m < children.length; m++) {
				if (children[m] != null) {
					children[m].posX = posX;
					children[m].posY = posY;
				}
			}
		}
	}

	/**
	 * The argument is a cue id, not a sound. While noDialogue is set, the cue picks the
	 * dialogueLine..dialogueEnd range and clears noDialogue; without it, only the intro flags are set.
	 * Scene 12 skips cues that are locked or already seen.
	 */
	static void startDialogue(int cueId) {
		// The same lock rule as the type 44 triggers, applied only in screen state 12.
		if ((DebugLog.tutorialDone && GameCanvas.stageIndex == 0
				|| DebugLog.stageCleared[GameCanvas.stageIndex])
				&& GameCanvas.screenState == 12) {
			return;
		}
		// introPlaying and dialogueActive are set before the table is consulted, so any cue that
		// gets past the lock, even one without a line range, blocks a repeat boss cue.
		introPlaying = true;
		GameCanvas.dialogueActive = true;
		GameCanvas.dialogueStep = 0;
		if (GameCanvas.noDialogue) {
			switch (cueId) {
			case 0:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 247;
				GameCanvas.dialogueEnd = 247;
				return;
			case 1:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 248;
				GameCanvas.dialogueEnd = 248;
				return;
			case 2:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 249;
				GameCanvas.dialogueEnd = 249;
				return;
			case 3:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 250;
				GameCanvas.dialogueEnd = 250;
				return;
			case 4:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 251;
				GameCanvas.dialogueEnd = 251;
				return;
			case 5:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 0;
				GameCanvas.dialogueEnd = 9;
				return;
			case 6:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 10;
				GameCanvas.dialogueEnd = 19;
				return;
			case 11:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 51;
				GameCanvas.dialogueEnd = 57;
				return;
			case 12:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 58;
				GameCanvas.dialogueEnd = 62;
				return;
			case 21:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 81;
				GameCanvas.dialogueEnd = 84;
				return;
			case 22:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 85;
				GameCanvas.dialogueEnd = 86;
				return;
			case 31:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 90;
				GameCanvas.dialogueEnd = 91;
				return;
			case 32:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 92;
				GameCanvas.dialogueEnd = 93;
				return;
			case 41:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 98;
				GameCanvas.dialogueEnd = 107;
				return;
			case 42:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 108;
				GameCanvas.dialogueEnd = 139;
				return;
			case 51:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 143;
				GameCanvas.dialogueEnd = 149;
				return;
			case 52:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 155;
				GameCanvas.dialogueEnd = 157;
				return;
			case 61:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 161;
				GameCanvas.dialogueEnd = 161;
				return;
			case 62:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 162;
				GameCanvas.dialogueEnd = 162;
				return;
			case 71:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 169;
				GameCanvas.dialogueEnd = 169;
				return;
			case 72:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 170;
				GameCanvas.dialogueEnd = 170;
				return;
			case 81:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 204;
				GameCanvas.dialogueEnd = 217;
				return;
			case 82:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 218;
				GameCanvas.dialogueEnd = 243;
				return;
			// Cues 91 and 92 clear noDialogue but keep the previous line range.
			case 91:
				GameCanvas.noDialogue = false;
				return;
			case 92:
				GameCanvas.noDialogue = false;
				return;
			case 101:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 19;
				GameCanvas.dialogueEnd = 19;
				return;
			case 102:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 19;
				GameCanvas.dialogueEnd = 19;
				return;
			case 111:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 19;
				GameCanvas.dialogueEnd = 19;
				return;
			case 112:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 19;
				GameCanvas.dialogueEnd = 19;
				return;
			case 121:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 19;
				GameCanvas.dialogueEnd = 19;
				return;
			case 122:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 19;
				GameCanvas.dialogueEnd = 19;
				return;
			case 555:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 244;
				GameCanvas.dialogueEnd = 244;
				return;
			case 556:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 246;
				GameCanvas.dialogueEnd = 246;
				return;
			case 557:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 245;
				GameCanvas.dialogueEnd = 245;
				return;
			case 558:
				GameCanvas.noDialogue = false;
				GameCanvas.dialogueLine = 63;
				GameCanvas.dialogueEnd = 73;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Boss type 36: a 30-tick glide, and cue 31 on stage 3 or 101 elsewhere. Above two thirds
	 * health it attacks with subtypes 2, 4 and 3 at ticks 20, 41 and 91; below, 4 and 2 swap. The
	 * timeline restarts at 120.
	 */
	private void bossPatternA() {
		getBounds(hitbox, 0);
		if (!hovering) {
			orbitAnchor();
			if (!introPlaying) {
				if (GameCanvas.stageIndex == 3) {
					startDialogue(31);
				} else {
					startDialogue(101);
				}
			}
		}
		switch (subState) {
		case 0:
			if (hovering) {
				posY += velY;
				posX += velX;
				velY += accelY;
				velX += accelX;
				if (tick > 30) {
					hovering = !hovering;
					tick = 0;
					anchorX = posX;
					anchorY = posY;
				}
			} else if (health > maxHealth - maxHealth / 3) {
				switch (tick) {
				case 20:
					setSubtype(2);
					break;
				case 41:
					setSubtype(4);
					break;
				case 91:
					setSubtype(3);
					break;
				case 120:
					tick = 0;
					break;
				default:
					break;
				}
			} else {
				switch (tick) {
				case 20:
					setSubtype(4);
					break;
				case 41:
					setSubtype(2);
					break;
				case 91:
					setSubtype(3);
					break;
				case 120:
					tick = 0;
					break;
				default:
					break;
				}
			}
			tick++;
			break;
		// subState 1 returns to idle after two overlay steps, subState 2 chains to subtype 4 after
		// three, and subState 3 returns to idle after one.
		case 1:
			if (overlays[0] != null) {
				overlays[0].tick();
			}
			if (overlays[0].step >= 2) {
				overlays[0].step = 0;
				setSubtype(1);
				subState = 0;
			}
			break;
		case 2:
			if (overlays[1] != null) {
				overlays[1].tick();
			}
			if (overlays[1].step >= 3) {
				overlays[1].step = 0;
				setSubtype(4);
			}
			break;
		case 3:
			if (overlays[2] != null) {
				overlays[2].tick();
			}
			if (overlays[2].step >= 1) {
				overlays[2].step = 0;
				setSubtype(1);
				subState = 0;
			}
			break;
		default:
			break;
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null) {
				children[i].posX = posX;
				children[i].posY = posY;
			}
		}
	}

	/**
	 * Boss type 38: a 38-tick glide, cue 41 on stage 4 or 61 elsewhere, and a timeline that
	 * restarts at 130.
	 */
	private void bossPatternB() {
		getBounds(hitbox, 0);
		if (!hovering) {
			// The orbit pauses in subStates 1 and 4, so those attacks fire from a fixed spot.
			if (subState != 4 && subState != 1) {
				orbitAnchor();
			}
			if (!introPlaying) {
				if (GameCanvas.stageIndex == 4) {
					startDialogue(41);
				} else {
					startDialogue(61);
				}
			}
		}
		switch (subState) {
		case 0:
			if (hovering) {
				posY += velY;
				posX += velX;
				velY += accelY;
				velX += accelX;
				if (tick > 38) {
					hovering = !hovering;
					tick = 0;
					anchorX = posX;
					anchorY = posY;
				}
			} else if (health > maxHealth - maxHealth / 3) {
				// The setSubtype(2) calls at ticks 15, 30, 60 and 100 restart the animation only
				// if the subtype changed in between, because setSubtype ignores its current value.
				switch (tick) {
				case 15:
					setSubtype(2);
					break;
				case 30:
					setSubtype(2);
					break;
				case 60:
					setSubtype(2);
					break;
				case 90:
					setSubtype(3);
					break;
				case 100:
					setSubtype(2);
					break;
				case 120:
					setSubtype(4);
					break;
				case 130:
					tick = 0;
					break;
				default:
					break;
				}
			} else {
				switch (tick) {
				case 20:
					setSubtype(4);
					break;
				case 80:
					setSubtype(2);
					break;
				case 110:
					setSubtype(4);
					break;
				case 120:
					setSubtype(3);
					break;
				case 130:
					tick = 0;
					break;
				default:
					break;
				}
			}
			tick++;
			break;
		case 1:
			if (overlays[0] != null) {
				overlays[0].tick();
			}
			if (overlays[0].step >= 1) {
				setSubtype(3);
				overlays[0].step = 0;
			}
			break;
		case 2:
			if (overlays[1] != null) {
				overlays[1].tick();
			}
			if (overlays[1].step >= 2) {
				overlays[1].step = 0;
				setSubtype(4);
			}
			break;
		case 3:
			if (overlays[2] != null) {
				overlays[2].tick();
			}
			// A step count of exactly 3 ends subState 3 with subtype 6; render turns the end of
			// subtype 6 back into subtype 1.
			if (overlays[2].step == 3) {
				overlays[2].step = 0;
				setSubtype(6);
				subState = 0;
			}
			break;
		default:
			break;
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null) {
				children[i].posX = posX;
				children[i].posY = posY;
			}
		}
	}

	/**
	 * Boss type 40: a 40-tick glide, with dialogue only on stage 5. At tick 41 (above two thirds
	 * health) or tick 2 (below) it jumps straight to subtype 6 and subState 3, without waiting for
	 * an animation end.
	 */
	private void bossPatternC() {
		getBounds(hitbox, 0);
		if (!hovering) {
			orbitAnchor();
			if (!introPlaying && GameCanvas.stageIndex == 5) {
				startDialogue(51);
			}
		}
		switch (subState) {
		case 0:
			if (hovering) {
				posY += velY;
				posX += velX;
				velY += accelY;
				velX += accelX;
				if (tick > 40) {
					hovering = !hovering;
					tick = 0;
					anchorX = posX;
					anchorY = posY;
				}
			} else if (health > maxHealth - maxHealth / 3) {
				switch (tick) {
				case 20:
					setSubtype(4);
					break;
				case 41:
					setSubtype(6);
					subState = 3;
					break;
				case 91:
					setSubtype(5);
					break;
				case 120:
					tick = 0;
					break;
				default:
					break;
				}
			} else {
				switch (tick) {
				case 2:
					setSubtype(6);
					subState = 3;
					break;
				case 41:
					setSubtype(4);
					break;
				case 91:
					setSubtype(5);
					break;
				case 120:
					tick = 0;
					break;
				default:
					break;
				}
			}
			tick++;
			break;
		case 1:
			if (overlays[0] != null) {
				overlays[0].tick();
			}
			if (overlays[0].step >= 2) {
				overlays[0].step = 0;
				setSubtype(1);
				subState = 0;
			}
			break;
		case 2:
			if (overlays[1] != null) {
				overlays[1].tick();
			}
			if (overlays[1].step >= 3) {
				overlays[1].step = 0;
				setSubtype(6);
				subState = 3;
			}
			break;
		case 3:
			if (overlays[2] != null) {
				overlays[2].tick();
			}
			if (overlays[2].step >= 1) {
				overlays[2].step = 0;
				setSubtype(1);
				subState = 0;
			}
			break;
		default:
			break;
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null) {
				children[i].posX = posX;
				children[i].posY = posY;
			}
		}
	}

	/**
	 * Boss type 42: a 40-tick glide and cue 81 on every stage except 0. At tick 15, above two
	 * thirds health, it enters subState 2 directly and keeps the current subtype. Below two thirds
	 * health, subtypes 5 and 2 alternate.
	 */
	private void bossPatternD() {
		getBounds(hitbox, 0);
		if (!hovering) {
			// The orbit pauses in subState 4.
			if (subState != 4) {
				orbitAnchor();
			}
			if (!introPlaying && GameCanvas.stageIndex != 0) {
				startDialogue(81);
			}
		}
		switch (subState) {
		case 0:
			if (hovering) {
				posY += velY;
				posX += velX;
				velY += accelY;
				velX += accelX;
				if (tick > 40) {
					hovering = !hovering;
					tick = 0;
					anchorX = posX;
					anchorY = posY;
				}
			} else if (health > maxHealth - maxHealth / 3) {
				switch (tick) {
				case 15:
					subState = 2;
					break;
				case 60:
					setSubtype(2);
					break;
				case 90:
					setSubtype(5);
					break;
				case 120:
					setSubtype(5);
					break;
				case 130:
					tick = 0;
					break;
				default:
					break;
				}
			} else {
				switch (tick) {
				case 20:
					setSubtype(5);
					break;
				case 80:
					setSubtype(2);
					break;
				case 110:
					setSubtype(2);
					break;
				case 120:
					setSubtype(5);
					break;
				case 130:
					tick = 0;
					break;
				default:
					break;
				}
			}
			tick++;
			break;
		// subState 1 ticks its overlay once, then moves to subtype 6 and subState 4, where only
		// the children follow. When subtype 6 ends, render picks 7 or 6 from overlays[0].step.
		case 1:
			if (overlays[0] != null) {
				overlays[0].tick();
			}
			overlays[0].step = 0;
			setSubtype(6);
			subState = 4;
			break;
		case 2:
			if (overlays[1] != null) {
				overlays[1].tick();
			}
			if (overlays[1].step == 2) {
				overlays[1].step = 0;
				subState = 0;
			}
			break;
		case 3:
			if (overlays[2] != null) {
				overlays[2].tick();
			}
			if (overlays[2].step == 2) {
				overlays[2].step = 0;
				setSubtype(7);
				subState = 0;
			}
			break;
		default:
			break;
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null) {
				children[i].posX = posX;
				children[i].posY = posY;
			}
		}
	}

	/**
	 * Moves the boss around its anchor. orbitAngle steps 2 degrees per call, so one horizontal
	 * cycle takes 180 calls, and the vertical term uses twice that angle.
	 */
	private void orbitAnchor() {
		if ((orbitAngle += 2) > 359) {
			orbitAngle = 0;
		}
		int x = GameUtils.scaleSin(20480, orbitAngle) << 1;
		// The doubled angle is folded back by 359; orbitAngle 200, for example, gives 400 - 359 =
		// 41.
		int y = GameUtils.scaleSin(7680, (orbitAngle << 1 > 359) ? (orbitAngle << 1) - 359
				: orbitAngle << 1);
		// The offsets are shifted into 8.8 before being added to the anchor.
		posX = anchorX + (x << 8);
		posY = anchorY + (y << 8);
	}

	/**
	 * Applies a hit, updates energy and score, and on death spawns bursts, drops and score popups.
	 * Ready actors whose (posY + StageRenderer.cameraY) >> 8 is below 53 are left untouched,
	 * except bosses and type 25.
	 */
	public final void takeDamage(int dmg) {
		if (ready && posY + StageRenderer.cameraY >> 8 < 53
				&& (type < 32 || type > 42) && type != 25) {
			return;
		}
		// Every hit that passes the guard charges the shared energy by energyRate while no
		// companion is out.
		if (companion == null && energy < maxEnergy) {
			energy += energyRate;
		}
		// Mode 1 adds normalTable[0] (1) and mode 3 adds hardTable[0] (1) to each hit.
		if (mode == 1) {
			dmg += normalTable[0];
		}
		if (mode == 3) {
			dmg += hardTable[0];
		}
		// A type 16 actor flashes its two parts instead of itself; types 17 and 21 never flash
		// here.
		if (type == 16) {
			children[1].flashing = true;
			children[2].flashing = true;
		} else if (type != 17 && type != 21) {
			flashing = true;
		}
		// Boss hits are capped at 1000 and ignored entirely during the entry glide.
		if (type >= 32 && type <= 42) {
			if (dmg > 1000) {
				dmg = 1000;
			}
			flashing = true;
			if (hovering) {
				return;
			}
		}
		// Each hit takes the position of the first free popup slot and adds 10 to bonusScore and
		// totalScore.
		health -= dmg;
		for (int m = 0; m < GameCanvas.scorePopupValues.length; m++) {
			if (GameCanvas.scorePopupValues[m] != 0) {
				continue;
			}
			GameCanvas.scorePopupPos[m << 1] = posX >> 8;
			GameCanvas.scorePopupPos[(m << 1) + 1] = posY >> 8;
			GameCanvas.bonusScore += 10;
			GameCanvas.totalScore += 10;
			break;
		}
		// Death needs health below 0; a hit that leaves exactly 0 keeps the actor alive.
		if (health < 0 && ready) {
			try {
				if (type >= 16 && type <= 31 || type == 32 || type == 34
						|| type == 36 || type == 38 || type == 40 || type == 42) {
					// Small enemies, and type 16 variants 0, 1, 3 and 6, leave a burst of subtype
					// 0 debris with delay 4 and a final subtype 1 piece.
					if (type == 16 && (spawnData[12] == 0 || spawnData[12] == 1
							|| spawnData[12] == 3 || spawnData[12] == 6)
							|| type == 24 || type == 25 || type == 26 || type == 19
							|| type == 20 || type == 18 || type == 17 || type == 27
							|| type == 28 || type == 21 || type == 23 || type == 22) {
						spawnBurst(posX, posY, 1, 0, 0, 4, 1);
						GameCanvas.playSound(2);
					} else if (type >= 32 && type <= 42) {
						switch (type) {
						case 32:
						case 34:
						case 36:
						case 38:
						case 40:
						case 42:
							// A dying boss dismisses the companion, bursts at its centre, 60 px to
							// each side and 20 px to each side lower down, clears boss and stops
							// player control.
							if (companion != null) {
								companion.setSubtype(0);
							}
							setSubtype(0);
							spawnBurst(posX, posY, 3, 0, 0, 1, 1);
							spawnBurst(posX - 15360, posY - 1280, 3, 0, 0, 2, 1);
							spawnBurst(posX + 15360, posY - 1280, 3, 0, 1, 3, 2);
							spawnBurst(posX - 5120, posY + 2560, 3, 0, 2, 3, 3);
							spawnBurst(posX + 5120, posY + 2560, 3, 0, 3, 5, 4);
							boss = null;
							DebugLog.playerControlOn = false;
							break;
						default:
							break;
						}
						// A boss death also clears the screen. On stages 0, 2, 4, 6 and 7 it drops
						// that stage's item pickup (subtype 13 plus levelItemIndex) at row 80,
						// unless the item was already found.
						screenClearActive = true;
						Sprite.clearAll();
						GameCanvas.playSound(3);
						subState = 0;
						switch (GameCanvas.stageIndex) {
						case 0:
							DebugLog.levelItemIndex = 0;
							if (!GameCanvas.levelItems[DebugLog.levelItemIndex]) {
								spawnFromPool(5, 13, 1, 120 - GameCanvas.cameraOffset << 8,
										20480, -1, 0, 0, false, false).renderLayer = 8;
							}
							break;
						case 2:
							DebugLog.levelItemIndex = 4;
							if (!GameCanvas.levelItems[DebugLog.levelItemIndex]) {
								spawnFromPool(5, 17, 1, 120 - GameCanvas.cameraOffset << 8,
										20480, -1, 0, 0, false, false).renderLayer = 8;
							}
							break;
						case 4:
							DebugLog.levelItemIndex = 3;
							if (!GameCanvas.levelItems[DebugLog.levelItemIndex]) {
								spawnFromPool(5, 16, 1, 120 - GameCanvas.cameraOffset << 8,
										20480, -1, 0, 0, false, false).renderLayer = 8;
							}
							break;
						case 6:
							DebugLog.levelItemIndex = 2;
							if (!GameCanvas.levelItems[DebugLog.levelItemIndex]) {
								spawnFromPool(5, 15, 1, 120 - GameCanvas.cameraOffset << 8,
										20480, -1, 0, 0, false, false).renderLayer = 8;
							}
							break;
						case 7:
							DebugLog.levelItemIndex = 1;
							if (!GameCanvas.levelItems[DebugLog.levelItemIndex]) {
								spawnFromPool(5, 14, 1, 120 - GameCanvas.cameraOffset << 8,
										20480, -1, 0, 0, false, false).renderLayer = 8;
							}
							break;
						default:
							break;
						}
					} else if (type != 31 && (type != 16 || spawnData[12] != 7)
							&& (type != 16 || spawnData[12] != 5)) {
						if (type == 22) {
							chargeDelay = 10;
						} else {
							spawnBurst(posX, posY, 2, 0, 0, 4, 1);
							GameCanvas.playSound(3);
						}
					} else {
						spawnBurst(posX, posY, 3, 0, 0, 4, 1);
						GameCanvas.playSound(3);
					}
				}
				// Every death counts toward the combo; applyHit ends it.
				GameCanvas.comboActive2 = true;
				GameCanvas.comboCount++;
				// Children from index 1 on are freed and overlays from index 1 on are dropped;
				// index 0 of each is kept.
				if (children != null) {
					for (int m = 1; m < children.length; m++) {
						if (children[m] != null) {
							GameCanvas.freeActor(children[m].slot);
						}
					}
				}
				if (overlays != null) {
					for (int m = 1; m < overlays.length; m++) {
						if (overlays[m] != null) {
							overlays[m] = null;
						}
					}
				}
				// With ready false, the next update frees the actor or, for a boss, ends the
				// fight.
				ready = false;
				removed = true;
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			// The death score uses the first free popup slot and is skipped when none is free. A
			// type 16 variant 7, for example, gives 500, a boss 10000, and an unlisted type 300.
			for (int m = 0; m < GameCanvas.scorePopupValues.length; m++) {
				if (GameCanvas.scorePopupValues[m] == 0) {
					GameCanvas.scorePopupPos[m << 1] = posX >> 8;
					GameCanvas.scorePopupPos[(m << 1) + 1] = posY >> 8;
					int scoreValue = 0;
					switch (type) {
					case 16:
						switch (spawnData[12]) {
						case 0:
						case 3:
						case 6:
							scoreValue = 150;
							break;
						case 1:
							scoreValue = 300;
							break;
						case 2:
						case 4:
						case 5:
							scoreValue = 350;
							break;
						case 7:
							scoreValue = 500;
							break;
						default:
							break;
						}
						break;
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
						scoreValue = 50;
						break;
					case 29:
					case 30:
						scoreValue = 350;
						break;
					case 31:
						scoreValue = 400;
						break;
					case 32:
					case 34:
					case 36:
					case 38:
					case 40:
					case 42:
						scoreValue = 10000;
						break;
					default:
						scoreValue = 300;
						break;
					}
					GameCanvas.scorePopupValues[m] = scoreValue;
					GameCanvas.bonusScore += scoreValue;
					GameCanvas.totalScore += scoreValue;
					return;
				}
			}
		}
	}

	/**
	 * Counts a hit against the weapon level and the combo, then sets invulnerability and subtracts
	 * dmg from this actor's health unless tutorialInvincible is on.
	 */
	public final void applyHit(int dmg) {
		// While invulnerable, further hits are ignored until the flag is cleared.
		if (GameCanvas.invulnerable) {
			return;
		}
		// Outside stage 0, every second hit at weapon level 1 or more lowers the weapon level.
		// With blinkCounter at 0, for example, the first hit makes it 1 and keeps the level; the
		// second makes it 2 and drops the level.
		if (weaponLevel > 0) {
			GameCanvas.blinkCounter++;
		}
		if (weaponLevel > 0 && GameCanvas.stageIndex != 0 && GameCanvas.blinkCounter % 2 == 0) {
			prevWeaponLevel--;
			weaponLevel--;
		}
		if (boss != null && !boss.ready) {
			return;
		}
		GameCanvas.comboActive2 = false;
		if (GameCanvas.comboCount > GameCanvas.bestCombo) {
			GameCanvas.bestCombo = GameCanvas.comboCount;
		}
		GameCanvas.comboCount = 0;
		flashing = true;
		GameCanvas.invulnerable = true;
		if (DebugLog.tutorialInvincible) {
			return;
		}
		health -= dmg;
	}

	/**
	 * Scripted player sequence driven by GameCanvas.tickCount. At tick 22 the player moves to the
	 * bottom spawn and the stage cue starts, and while dialogue runs the count is held at 23.
	 * After that the player flies up with growing speed, and scene 15 starts once it is above row
	 * -220.
	 */
	public static void updatePlayerState() {
		if (weaponLevel == maxWeaponLevel) {
			player.setSubtype(9);
		} else {
			player.setSubtype(1);
		}
		// Any companion that is out is set to finish at its next animation end.
		if (companion != null) {
			companion.loopCount = companion.delay;
		}
		player.children[0].setSubtype(0);
		player.children[1].setSubtype(0);
		player.children[2].setSubtype(0);
		player.children[3].setSubtype(0);
		if (GameCanvas.tickCount == 22 && !GameCanvas.dialogueActive) {
			moveToSpawn(1);
			switch (GameCanvas.stageIndex) {
			case 0:
				startDialogue(12);
				break;
			// Stage 1 uses the lower spawn at column 85 instead of a dialogue cue.
			case 1:
				moveToSpawn(2);
				break;
			case 2:
				startDialogue(22);
				break;
			case 3:
				startDialogue(32);
				break;
			case 4:
				startDialogue(42);
				break;
			case 5:
				startDialogue(52);
				break;
			case 6:
				startDialogue(62);
				break;
			case 7:
				startDialogue(72);
				break;
			case 8:
				startDialogue(82);
				break;
			case 9:
				startDialogue(92);
				break;
			case 10:
				startDialogue(102);
				break;
			case 11:
				startDialogue(112);
				break;
			default:
				break;
			}
		}
		if (GameCanvas.dialogueActive) {
			GameCanvas.tickCount = 23;
		}
		if (GameCanvas.tickCount > 23 && !GameCanvas.dialogueActive) {
			player.posY += verticalSpeed << 4;
			verticalSpeed += -gravity << 1;
		}
		// Once loading is done, the player cannot rise above row 160. At tick 100, while
		// introCount is 2 or less, a type 45 actor appears at pixel (155, 280).
		if (GameCanvas.loadingDone) {
			if (player.posY < 40960) {
				player.posY = 40960;
			}
			if (GameCanvas.tickCount == 100 && GameCanvas.loadingDone
					&& GameCanvas.introCount <= 2) {
				spawnFromPool(45, 2, 9, 39680, 71680, -1, 0, -1, false, false);
			}
		}
		if (player.posY < -56320) {
			GameCanvas.setScene(15);
			GameCanvas.resetAnimTimer();
		}
	}

	/**
	 * Maps held keys to a move subState and a subtype; the first matching test wins. Two-key
	 * chords come first, then keys 4, 8, 1 and 2, then the diagonal bits 2048, 128, 8192 and 32.
	 * Subtypes are 2 to 5 normally and 10 to 13 at max weapon level, and each diagonal uses the
	 * subtype of its horizontal part.
	 */
	private void handleInput() {
		// The chords use isJustPressed only, while the single keys also accept isDown.
		if (GameCanvas.isJustPressed(4) && GameCanvas.isJustPressed(1)) {
			idleTicks = 0;
			diagonalHeldA = false;
			subState = 5;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(12);
				return;
			}
			setSubtype(4);
			return;
		}
		if (GameCanvas.isJustPressed(8) && GameCanvas.isJustPressed(1)) {
			idleTicks = 0;
			diagonalHeldB = false;
			subState = 6;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(13);
				return;
			}
			setSubtype(5);
			return;
		}
		if (GameCanvas.isJustPressed(4) && GameCanvas.isJustPressed(2)) {
			idleTicks = 0;
			diagonalHeldB = true;
			subState = 8;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(12);
				return;
			}
			setSubtype(4);
			return;
		}
		if (GameCanvas.isJustPressed(8) && GameCanvas.isJustPressed(2)) {
			idleTicks = 0;
			diagonalHeldA = true;
			subState = 7;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(13);
				return;
			}
			setSubtype(5);
			return;
		}
		// Each single-key branch flips its latch when needed, so that afterwards the latch key
		// names the key being handled. The movement step then sets the opposite value.
		if (GameCanvas.isDown(4) || GameCanvas.isJustPressed(4)) {
			idleTicks = 0;
			// Always true, since horizontalLatchKey returns 4 or 8 and this branch is 4. With the 8
			// branch, it latches the direction that release checks will watch.
			if (4 != horizontalLatchKey()) {
				horizontalLatch = true;
			}
			subState = 2;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(12);
				return;
			}
			setSubtype(4);
			return;
		}
		if (GameCanvas.isDown(8) || GameCanvas.isJustPressed(8)) {
			idleTicks = 0;
			if (8 != horizontalLatchKey()) {
				horizontalLatch = false;
			}
			subState = 3;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(13);
				return;
			}
			setSubtype(5);
			return;
		}
		if (GameCanvas.isDown(1) || GameCanvas.isJustPressed(1)) {
			idleTicks = 0;
			if (1 != verticalLatchKey()) {
				verticalLatch = false;
			}
			subState = 1;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(10);
				return;
			}
			setSubtype(2);
			return;
		}
		if (GameCanvas.isDown(2) || GameCanvas.isJustPressed(2)) {
			idleTicks = 0;
			if (2 != verticalLatchKey()) {
				verticalLatch = true;
			}
			subState = 4;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(11);
				return;
			}
			setSubtype(3);
			return;
		}
		if (GameCanvas.isDown(2048) || GameCanvas.isJustPressed(2048)) {
			idleTicks = 0;
			if (2048 != diagonalKeyBitB()) {
				diagonalHeldB = true;
			}
			subState = 8;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(12);
				return;
			}
			setSubtype(4);
			return;
		}
		if (GameCanvas.isDown(128) || GameCanvas.isJustPressed(128)) {
			idleTicks = 0;
			if (128 != diagonalKeyBitB()) {
				diagonalHeldB = false;
			}
			subState = 6;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(13);
				return;
			}
			setSubtype(5);
			return;
		}
		if (GameCanvas.isDown(8192) || GameCanvas.isJustPressed(8192)) {
			idleTicks = 0;
			if (8192 != diagonalKeyBitA()) {
				diagonalHeldA = true;
			}
			subState = 7;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(13);
				return;
			}
			setSubtype(5);
			return;
		}
		if (GameCanvas.isDown(32) || GameCanvas.isJustPressed(32)) {
			idleTicks = 0;
			if (32 != diagonalKeyBitA()) {
				diagonalHeldA = false;
			}
			subState = 5;
			if (weaponLevel == maxWeaponLevel) {
				player.setSubtype(12);
				return;
			}
			setSubtype(4);
		}
	}

	/**
	 * Keeps the player between columns 20 and 220 and rows 40 and 280.
	 */
	private void clampPosition() {
		if (posX >= 56320) {
			posX = 56320;
		}
		if (posX <= 5120) {
			posX = 5120;
		}
		if (posY >= 71680) {
			posY = 71680;
		}
		if (posY <= 10240) {
			posY = 10240;
		}
	}

	/**
	 * The key bit the horizontal release check watches: 4 when the latch is set, 8 otherwise.
	 */
	private static int horizontalLatchKey() {
		if (horizontalLatch) {
			return 4;
		}
		return 8;
	}

	private static int verticalLatchKey() {
		if (verticalLatch) {
			return 2;
		}
		return 1;
	}

	/**
	 * For diagonalHeldB: 2048 when set, 128 otherwise. diagonalKeyBitA gives 8192 or 32 the same
	 * way.
	 */
	private static int diagonalKeyBitB() {
		if (diagonalHeldB) {
			return 2048;
		}
		return 128;
	}

	private static int diagonalKeyBitA() {
		if (diagonalHeldA) {
			return 8192;
		}
		return 32;
	}

	/**
	 * Derives velocity and acceleration from a speed and an angle with GameUtils.mulSin for x and
	 * mulCos for y, and applies one tick of acceleration. It stores speed + accel, so repeated
	 * calls build speed up or down.
	 */
	private void setMotion(int posX, int posY, int speed, int accel, int angle) {
		this.speed = speed + accel;
		this.posX = posX;
		this.posY = posY;
		velX = GameUtils.mulSin(speed, angle);
		velY = GameUtils.mulCos(speed, angle);
		accelX = GameUtils.mulSin(accel, angle);
		accelY = GameUtils.mulCos(accel, angle);
		// Acceleration is added to a component that is positive and subtracted from one that is 0
		// or negative.
		if (velY > 0) {
			velY += accelY;
		} else {
			velY -= accelY;
		}
		if (velX > 0) {
			velX += accelX;
		} else {
			velX -= accelX;
		}
		// Only velX is mirrored; accelX keeps its sign.
		if (flipX) {
			velX = -velX;
		}
	}

	/**
	 * Copies the companion's box into GameCanvas.companionBox through the shared hitbox and keeps
	 * the companion 57 px (mode 1) or 147 px (modes 0 and 2) above the player. It then steps the
	 * companion's life: subtype 1 plays to its last frame, subtype 2 holds until loopCount reaches
	 * delay, and subtype 3 or 0 releases the reference.
	 */
	private void attachCompanion() {
		companion.getBounds(hitbox, 0);
		for (int m = 0; m < hitbox.length; m++) {
			GameCanvas.companionBox[m] = hitbox[m];
		}
		if (mode != 0 && mode != 2) {
			if (mode == 1) {
				companion.posY = player.posY - 14592;
				companion.posX = player.posX;
				companion.velY = accelY;
				companion.velX = accelX;
			}
		} else {
			companion.posY = player.posY - 37632;
			companion.posX = player.posX;
			companion.velY = accelY;
			companion.velX = accelX;
		}
		switch (mode) {
		case 0:
			switch (companion.subtype) {
			case 0:
			case 3:
				companion = null;
				break;
			case 1:
				if (companion.frame >= companion.anim.frameCounts[companion.subtype] - 1) {
					companion.setSubtype(2);
				}
				break;
			case 2:
				if (companion.loopCount == companion.delay) {
					companion.setSubtype(3);
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (companion.subtype) {
			case 0:
			case 3:
				companion = null;
				break;
			case 1:
				if (companion.frame >= companion.anim.frameCounts[companion.subtype] - 1) {
					companion.setSubtype(2);
				}
				break;
			case 2:
				if (companion.loopCount == companion.delay) {
					companion.setSubtype(3);
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			if (companion != null) {
				switch (companion.subtype) {
				case 0:
				case 3:
					companion = null;
					break;
				case 1:
					if (companion.frame >= companion.anim.frameCounts[companion.subtype] - 1) {
						companion.setSubtype(2);
					}
					break;
				case 2:
					if (companion.loopCount == companion.delay) {
						companion.setSubtype(3);
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		// The end of a companion restarts the 90-tick wait for the burst key.
		if (companion == null) {
			burstTimer = 0;
		}
	}

	/**
	 * Undoes moveToSpawn: the player goes back to the saved position with the idle subtype and
	 * subState 0, and the companion is re-attached.
	 */
	public static void restorePosition() {
		player.posX = savedX;
		player.posY = savedY;
		if (weaponLevel == maxWeaponLevel) {
			player.setSubtype(9);
		} else {
			player.setSubtype(1);
		}
		player.subState = 0;
		if (companion != null && canGrab) {
			companion.attachCompanion();
		}
	}

	/**
	 * Saves the position, then places the player at spawn 0 (120, 160), 1 (120, 280) or 2 (85,
	 * 280); any other value uses spawn 1's position.
	 */
	private static void moveToSpawn(int spawnPoint) {
		savedX = player.posX;
		savedY = player.posY;
		switch (spawnPoint) {
		case 0:
			player.posX = 30720;
			player.posY = 40960;
			break;
		case 1:
			player.posX = 30720;
			player.posY = 71680;
			break;
		case 2:
			player.posX = 21760;
			player.posY = 71680;
			break;
		default:
			player.posX = 30720;
			player.posY = 71680;
			break;
		}
		if (weaponLevel == maxWeaponLevel) {
			player.setSubtype(9);
		} else {
			player.setSubtype(1);
		}
		player.subState = 0;
		if (companion != null && canGrab) {
			companion.attachCompanion();
		}
	}

	/**
	 * Feedback for a collected pickup. Subtypes 1, 2, 3, 4 and 7 take the first free
	 * pickupPopupFrames slot (0 means free) at the player's pixel position. Subtypes 13 to 17
	 * record level items 0 to 4 and start their cue.
	 */
	private static void onPickup(int pickupSubtype) {
		switch (pickupSubtype) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 7:
			for (int m1 = 0; m1 < GameCanvas.pickupPopupFrames.length; m1++) {
				if (GameCanvas.pickupPopupFrames[m1] == 0) {
					GameCanvas.pickupPopupPos[m1 << 1] = player.posX >> 8;
					GameCanvas.pickupPopupPos[(m1 << 1) + 1] = player.posY >> 8;
					switch (pickupSubtype) {
					case 1:
						GameCanvas.pickupPopupFrames[m1] = 77;
						break;
					case 2:
						GameCanvas.pickupPopupFrames[m1] = 73;
						break;
					case 3:
						GameCanvas.pickupPopupFrames[m1] = 75;
						break;
					case 4:
						// With weaponLevel and prevWeaponLevel at their limits, the stage-up pickup shows no
						// effect, and the flash below is also skipped.
						if (weaponLevel <= 3 && prevWeaponLevel <= 2) {
							GameCanvas.pickupPopupFrames[m1] = 71;
						}
						break;
					case 7:
						GameCanvas.pickupPopupFrames[m1] = 73;
						break;
					default:
						break;
					}
					break;
				}
			}
			break;
		case 13:
			DebugLog.levelItemIndex = 0;
			setLevelFlag(0);
			startDialogue(0);
			break;
		case 14:
			DebugLog.levelItemIndex = 1;
			setLevelFlag(1);
			startDialogue(1);
			break;
		case 15:
			DebugLog.levelItemIndex = 2;
			setLevelFlag(2);
			startDialogue(2);
			break;
		case 16:
			DebugLog.levelItemIndex = 3;
			setLevelFlag(3);
			startDialogue(3);
			break;
		case 17:
			DebugLog.levelItemIndex = 4;
			setLevelFlag(4);
			startDialogue(4);
			break;
		default:
			break;
		}
		// Every pickup shows a flash except the weapon pickup taken at weapon level 3.
		if (weaponLevel != 3 || pickupSubtype != 4) {
			spawnFlash();
		}
	}

	/**
	 * Marks a level item found and starts a 20-tick dialog timer.
	 */
	private static void setLevelFlag(int index) {
		GameCanvas.levelItemFound = true;
		GameCanvas.levelItems[index] = true;
		GameCanvas.dialogTimer = 20;
	}

	/**
	 * Flash actor on the player, kept in flash. It is inactive with delay 0, so render finishes it
	 * after one pass.
	 */
	private static void spawnFlash() {
		(flash = spawnFromPool(1, 14, player.motionPattern,
				player.posX, player.posY, -1, 0, 0, false, false)).renderLayer = 10;
		flash.delay = 0;
		flash.active = false;
	}

	/**
	 * Motion for types 16, 29, 30 and 31: an optional pattern, a direction subtype, then velocity
	 * integration.
	 */
	private void updateMovement() {
		// Only layers 4 to 7 follow a motion pattern here.
		if (renderLayer == 4 || renderLayer == 5 || renderLayer == 6 || renderLayer == 7) {
			applyPattern();
		}
		if (motionPattern != -1 && subtype != 0 && type != 31) {
			int wrappedAngle;
			// The angle is folded into 0 to 360 once and then clamped, so values beyond one turn
			// stop at the limits; 800, for example, becomes 440 and then 360.
			if (angle < 0) {
				wrappedAngle = 360 + angle;
			} else if (angle > 360) {
				wrappedAngle = angle - 360;
			} else {
				wrappedAngle = angle;
			}
			if (wrappedAngle > 360) {
				wrappedAngle = 360;
			}
			if (wrappedAngle < 0) {
				wrappedAngle = 0;
			}
			// Layer-5 parts use subtypes 17 to 32 in 23-degree sectors; 90 degrees, for example,
			// gives 90 / 23 + 17 = 20. Other layers use subtypes 1 to 16.
			if (renderLayer == 5) {
				setSubtype(wrappedAngle / 23 + 17);
			} else {
				// The aim point is 20 px below the player and 20 px further from column 120 than
				// the player. The subtype below still uses the angle from before this re-aim, so
				// the new aim shows on the next tick.
				if (renderLayer != 8) {
					if (!toggle) {
						toggle = !toggle;
					}
					if (player != null) {
						// aim slightly beside the player, towards the screen centre
						int side;
						if (player.posX > 30720) {
							side = 20;
						} else {
							side = -20;
						}
						int x = player.posX - posX + (side << 8);
						int y = player.posY - posY + 5120;
						// Here the scale is 360/256, so an atan2Angle of 64 gives exactly 90.
						angle = (GameUtils.atan2Angle(y, x) << 14) / 256 * 360 >> 14;
						if (angle < 0) {
							angle = 360 + angle;
						} else if (angle > 360) {
							angle -= 360;
						}
					}
				}
				setSubtype(wrappedAngle / 23 + 1);
			}
		}
		posY += velY;
		posX += velX;
		velY += accelY;
		velX += accelX;
		// Positive velocity components are capped at 5120, 20 px per tick.
		if (velY >= 5120) {
			velY = 5120;
		}
		if (velX >= 5120) {
			velX = 5120;
		}
	}

	/**
	 * Per-tick steering chosen by motionPattern. Most cases call setMotion so that the velocity
	 * follows angle and speed.
	 */
	private void applyPattern() {
		switch (motionPattern) {
		// Pattern 0 moves a steady 2 px per tick in y and leaves x unchanged.
		case 0:
			velY = 512;
			return;
		case 1:
		case 2:
		case 3:
			setMotion(posX, posY, speed, 0, angle);
			return;
		// Pattern 4 turns 8 degrees per tick for ages 36 to 52, 136 degrees in all. Outside that
		// window the velocity keeps its last value.
		case 4:
			if (age > 35 && age <= 52) {
				angle += 8;
				setMotion(posX, posY, speed, 0, angle);
				return;
			}
			break;
		// Pattern 5 turns 1 degree per tick until it faces 90.
		case 5:
			if (angle < 90) {
				angle++;
			}
			setMotion(posX, posY, speed, 0, angle);
			return;
		// Pattern 6 turns back 2 degrees per tick for ages 6 to 35, stopping at 0.
		case 6:
			if (age > 5 && age <= 35) {
				angle -= 2;
				if (angle < 0) {
					angle = 0;
				}
				setMotion(posX, posY, speed, 0, angle);
				return;
			}
			break;
		// Pattern 7 turns back 2 degrees per tick for ages 4 to 60, 114 degrees in all, with no
		// lower limit.
		case 7:
			if (age > 3 && age <= 60) {
				angle -= 2;
				setMotion(posX, posY, speed, 0, angle);
				return;
			}
			break;
		// Pattern 8 slows by 32 per tick for ages 1 to 20 and speeds up by 32 on every other tick.
		// A speed of 2560, for example, becomes 2592 at age 0 and 1952 by age 20. Every 15 ticks
		// its overlays get an extra tick.
		case 8:
			if (age % 15 == 0 && age != 0) {
				updateOverlays();
			}
			if (age > 0 && age <= 20) {
				setMotion(posX, posY, speed, -32, angle);
				return;
			}
			setMotion(posX, posY, speed, 32, angle);
			return;
		// Pattern 9 loses 64 speed on every even age and stops at 0; a speed of 5120, for example,
		// stops after about 160 ticks.
		case 9:
			if (age % 15 == 0 && age != 0) {
				updateOverlays();
			}
			if (speed > 0) {
				if (age % 2 == 0) {
					setMotion(posX, posY, speed, -64, angle);
					return;
				}
				setMotion(posX, posY, speed, 0, angle);
				return;
			}
			setMotion(posX, posY, 0, 0, angle);
			return;
		case 10: {
			// sway sideways while falling
			// Sways until swayCycles passes swayMax, then the offset holds. posX >> 8 < 120 makes
			// left-half actors lean one way only.
			if (swayCycles <= swayMax) {
				if (swayOffset <= swayLimit && posX >> 8 < 120) {
					swayOffset++;
				} else {
					swayOffset--;
				}
			}
			if (swayOffset == swayTarget) {
				swayCycles++;
			}
			// The sway adds a sine of swayOffset scaled by swayAmplitude, the actor falls
			// fallSpeed px, and setMotion at -270 refreshes the velocity.
			posX += GameUtils.scaleSin(swayAmplitude << 8, swayOffset) << 8;
			posY += fallSpeed << 8;
			setMotion(posX, posY, speed, 0, -270);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Motion for pickups and simple enemies: pattern steering, a direction subtype in 20-degree
	 * steps for types outside the listed set, then velocity integration with the same 5120 cap.
	 */
	private void updateMovement2() {
		applyPattern();
		if (motionPattern != -1) {
			int wrappedAngle;
			if (angle < 0) {
				wrappedAngle = 360 + angle;
			} else if (angle > 360) {
				wrappedAngle = angle - 360;
			} else {
				wrappedAngle = angle;
			}
			if (wrappedAngle > 360) {
				wrappedAngle = 360;
			}
			if (wrappedAngle < 0) {
				wrappedAngle = 0;
			}
			if (subtype != wrappedAngle / 20 + 1 && type != 17 && type != 24 && type != 5
					&& type != 25 && type != 26 && type != 22 && type != 23
					&& type != 18 && type != 19 && type != 20 && type != 27
					&& type != 28) {
				setSubtype(wrappedAngle / 20);
			}
		}
		posY += velY;
		posX += velX;
		velY += accelY;
		velX += accelX;
		if (velY >= 5120) {
			velY = 5120;
		}
		if (velX >= 5120) {
			velX = 5120;
		}
	}

	/**
	 * Draws the actor and then advances its animation. The end of an animation is where boss
	 * attack subStates, player moves and actor lifetimes change, so those changes happen only as
	 * render runs.
	 */
	public final void render() {
		try {
			// Clips to the full 240 by 320 screen.
			GameCanvas.graphics.setClip(0, 0, 240, 320);
			// A hit shows image set 1 for one drawn frame, then flashing clears. An actor with a
			// single image set never switches image set.
			if (type != 32 && type != 34 && type != 36 && type != 38 && type != 40
					&& type != 42 || !flashing || !ready || anim.tileImages.length <= 1) {
				if (flashing && ready && anim.tileImages.length > 1) {
					if (frameToggle == 0) {
						frameToggle = 1;
					} else {
						frameToggle = 0;
						flashing = !flashing;
					}
				} else {
					frameToggle = 0;
				}
			} else if (flashing && ready && anim.tileImages.length > 1) {
				if (frameToggle == 0) {
					frameToggle = 1;
				} else {
					frameToggle = 0;
					flashing = !flashing;
				}
			}

			// Layers 9 to 13 and the effect subtypes below draw in screen pixels; other actors are
			// shifted by GameCanvas.cameraOffset.
			if (renderLayer >= 9 && renderLayer <= 13) {
				anim.draw(frameToggle, frame, posX >> 8, posY >> 8, flipX, flipY);
			} else if (type == 1 && (subtype == 8 || subtype == 9 || subtype == 10)) {
				anim.draw(frameToggle, frame, posX >> 8, posY >> 8, flipX, flipY);
			} else if (type != 45 && (type != 7 || subtype != 11 && subtype != 12
					&& subtype != 13)) {
				// Actors with renderLayer 4 to 8 are drawn twice at the same spot by this call and the
				// one after it.
				if (renderLayer >= 4 && renderLayer <= 8) {
					anim.draw(frameToggle, frame, (posX >> 8) + GameCanvas.cameraOffset,
							posY >> 8, flipX, flipY);
				}
				anim.draw(frameToggle, frame, (posX >> 8) + GameCanvas.cameraOffset,
						posY >> 8, flipX, flipY);
			} else {
				anim.draw(frameToggle, frame, posX >> 8, posY >> 8, flipX, flipY);
			}

			// The animation pauses in screen state 16 and during dialogue, except for types 45, 9
			// and 1.
			if (GameCanvas.screenState != 16 && !GameCanvas.dialogueActive || type == 45
					|| type == 9 || type == 1) {
				DebugLog.animationId = subtype;
				// Sequences of 2 entries or fewer do not advance.
				if (anim.frameData[subtype].length > 2) {
					if (loopCount == 0 && frameTick < 2) {
						frameTick = 2;
					}
					// frameData[subtype] holds pairs from index 2 on; tick t reads entry 2t-2, so
					// ticks 0 and 1 both read entry 0. frameTick is forced to at least 2 on the
					// first pass (loopCount 0) so the opening frame is not shown twice.
					frame = anim.frameData[subtype][2 * frameTick - 2 < 0 ? 0 : 2 * frameTick - 2];
					frameTick++;
					// Past the last frame: the player wraps or holds its frame, while others count
					// a replay in loopCount and finish once loopCount reaches delay, if inactive.
					if (frameTick > anim.frameCounts[subtype]) {
						// For the player, loopCount and playedOnce change on every pass.
						if (this == player) {
							// Subtype 17, the weapon level-up set by the pickup code, returns to
							// subtype 9 when it ends.
							if (subtype == 17) {
								player.setSubtype(9);
							}
							if (subState == 1) {
								subState = 1;
								if (weaponLevel == maxWeaponLevel) {
									player.setSubtype(9);
								} else {
									setSubtype(1);
								}
							}
							if (subtype != 6 && subtype != 7) {
								// Move subtypes hold their last frame while a move subState lasts.
								// An inactive player marks itself finished, and subtypes 6 and 7
								// restart and return to the idle subtype.
								if (subState >= 2 && subState <= 8) {
									frameTick = anim.frameCounts[subtype];
								} else if (!active) {
									frameTick = 0;
									finished = true;
								} else {
									frameTick = 0;
								}
							} else {
								frameTick = 0;
								if (weaponLevel == maxWeaponLevel) {
									player.setSubtype(9);
								} else {
									setSubtype(1);
								}
							}
							loopCount++;
						} else {
							// Inactive actors finish when loopCount reaches delay. Types 10 and 11
							// drop ignoreWorld at that point, so the bounds check applies to them
							// too.
							if (!active && loopCount == delay) {
								if (type == 10 || type == 11) {
									ignoreWorld = false;
								}
								finished = true;
							}
							// The end of a boss animation moves the boss into the attack subState
							// that update ticks. For type 32, subtypes 2, 3 and 4 lead to
							// subStates 1, 2 and 3.
							if (type == 32) {
								switch (subtype) {
								case 2:
									subState = 1;
									break;
								case 3:
									subState = 2;
									break;
								case 4:
									frameTick = 0;
									subState = 3;
									break;
								default:
									break;
								}
								frameTick = 0;
							} else if (type == 34) {
								switch (subtype) {
								case 2:
									subState = 1;
									break;
								case 3:
									subState = 2;
									break;
								case 4:
									subState = 3;
									break;
								default:
									break;
								}
								frameTick = 0;
							} else if (type == 36) {
								switch (subtype) {
								case 1:
									frameTick = 0;
									break;
								case 2:
									subState = 1;
									frameTick = 0;
									break;
								case 3:
									subState = 2;
									frameTick = 0;
									break;
								case 4:
									subState = 3;
									frameTick = 0;
									break;
								default:
									frameTick = 0;
									break;
								}
							} else if (type == 38) {
								// Type 38 chains subtype 4 into subtype 5 and keeps 5 looping
								// until its update in subState 3 switches to subtype 6; the end of
								// subtype 6 returns to idle.
								switch (subtype) {
								case 2:
									subState = 1;
									frameTick = 0;
									break;
								case 3:
									subState = 2;
									frameTick = 0;
									break;
								case 4:
									setSubtype(5);
									subState = 3;
									break;
								case 5:
									setSubtype(5);
									frameTick = 0;
									break;
								case 6:
									setSubtype(1);
									subState = 0;
									frameTick = 0;
									break;
								default:
									frameTick = 0;
									break;
								}
							} else if (type == 40) {
								switch (subtype) {
								case 4:
									subState = 1;
									break;
								case 5:
									subState = 2;
									break;
								case 6:
									subState = 3;
									break;
								default:
									break;
								}
								frameTick = 0;
							} else if (type == 42) {
								switch (subtype) {
								case 2:
									setSubtype(3);
									subState = 3;
									break;
								case 4:
									setSubtype(1);
									subState = 0;
									frameTick = 0;
									break;
								case 5:
									setSubtype(6);
									subState = 1;
									break;
								case 6:
									if (overlays[0].step == 0) {
										setSubtype(7);
									} else {
										setSubtype(6);
									}
									frameTick = 0;
									break;
								case 7:
									setSubtype(1);
									subState = 0;
									frameTick = 0;
									break;
								default:
									frameTick = 0;
									break;
								}
							} else if (type == 1) {
								// Type 1 subtype 8 leads to subtype 9, which repeats, then plays
								// subtype 10 and frees the actor. loopCount grows by two for each
								// subtype 9 pass, so 16 is reached on the eighth pass.
								switch (subtype) {
								case 8:
									setSubtype(9);
									break;
								case 9:
									loopCount++;
									if (loopCount == 16) {
										setSubtype(10);
										break;
									}
									frameTick = 1;
									break;
								case 10:
									GameCanvas.freeActor(slot);
									break;
								default:
									frameTick = 1;
									break;
								}
							} else if (type == 7) {
								switch (subtype) {
								case 11:
									setSubtype(12);
									break;
								case 12:
									loopCount++;
									if (loopCount == 16) {
										setSubtype(13);
										break;
									}
									frameTick = 1;
									break;
								case 13:
									GameCanvas.freeActor(slot);
									break;
								default:
									frameTick = 1;
									break;
								}
							} else {
								// Other actors restart at frameTick 1, which reads frame entry 0
								// again.
								frameTick = 1;
							}
							loopCount++;
						}
						playedOnce = true;
					}
				}
			}

			getBounds(hitbox, 0);
			if (type == 12 || type == 13 || type == 14 || type == 15) {
				for (int m = 0; m < hitbox.length; m++) {
					GameCanvas.companionBox[m] = hitbox[m];
				}
			}
			// The player's box is copied to GameCanvas.playerBox; companion types 12 to 15 copy to
			// GameCanvas.companionBox.
			if (type == 0 || type == 9 || type == 8) {
				for (int m = 0; m < hitbox.length; m++) {
					GameCanvas.playerBox[m] = hitbox[m];
				}
			}
			return;
		} catch (Exception e) {
			DebugLog.logException(e);
			return;
		}
	}

	/**
	 * Scrolls GameCanvas.cameraX while the player is on screen, by a step proportional to the
	 * level's extra width: ((levelWidth - 240) << 8) / 240 * 10 << 1 >> 8. A 480 px level, for
	 * example, gives 20 px per tick.
	 */
	private void scrollCamera() {
		if (posX > 0 && posX < 61440) {
			if (velX > 0) {
				GameCanvas.cameraX += (StageRenderer.levelWidth - 240 << 8) / 240 * 10 << 1 >> 8;
			} else if (velX < 0) {
				GameCanvas.cameraX -= (StageRenderer.levelWidth - 240 << 8) / 240 * 10 << 1 >> 8;
			}
			// The camera stays between 0 and levelWidth - 240.
			if (GameCanvas.cameraX < 0) {
				GameCanvas.cameraX = 0;
				return;
			}
			if (GameCanvas.cameraX > StageRenderer.levelWidth - 240) {
				GameCanvas.cameraX = StageRenderer.levelWidth - 240;
			}
		}
	}

	/**
	 * Calling with the current subtype does nothing, so per-tick calls keep the animation running.
	 * A change resets the frame and clears playedOnce.
	 */
	public final void setSubtype(int subtype) {
		if (this.subtype != subtype) {
			playedOnce = false;
			this.subtype = subtype;
			resetFrame();
		}
	}

	/**
	 * Loads the first frame of the subtype's sequence and restarts the tick. Errors, such as a
	 * null anim, are logged and frame keeps its old value.
	 */
	private void resetFrame() {
		try {
			frame = anim.frameData[subtype][0];
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		// Frame bytes are read as unsigned: -56 becomes 200.
		if (frame < 0) {
			frame += 256;
		}
		frameTick = 0;
	}

	/**
	 * Claims a free actor for pool slot slot and, when index is 0 or more, fills it from level
	 * record index. Returns false if the actor already holds a slot.
	 */
	final boolean activate(int slot, int index) {
		if (this.slot >= 0) {
			return false;
		}
		entityIndex = index;
		active = true;
		reset();
		if (index >= 0) {
			byte[] data = GameCanvas.dataBuffer;
			int offset = GameCanvas.indexTable[index];
			// Record layout after two skipped bytes: type, subtype, a 4-byte flags word, renderLayer,
			// the spawn field byte count, x, y, 8 skipped bytes, then count 16-bit spawn fields.
			offset += 2;
			type = data[offset++];
			// Record type 0 is the player; mode turns it into type 0, 9 or 8 so that the matching
			// tile map is used.
			if (type == 0) {
				if (mode == 0) {
					type = 0;
				}
				if (mode == 1) {
					type = 9;
				}
				if (mode == 2) {
					type = 8;
				}
			}
			anim = GameCanvas.tileMaps[type];
			subtype = data[offset++];
			int flags = GameCanvas.readBigEndian(data, offset, 4);
			offset += 4;
			// Flag bit 1 mirrors horizontally and bit 2 mirrors vertically.
			flipX = (flags & 1) != 0;
			flipY = (flags & 2) != 0;
			renderLayer = data[offset++];
			// The record gives a byte count; halving it gives the number of 16-bit fields.
			int count = data[offset++] >> 1;
			spawnData = new short[count];
			// The level's pixel x becomes a screen position by subtracting the camera x and
			// cameraOffset and shifting into 8.8; y subtracts StageRenderer.cameraY.
			posX = GameCanvas.readBigEndian(data, offset, 2) - GameCanvas.cameraX
					- GameCanvas.cameraOffset << 8;
			offset += 2;
			posY = GameCanvas.readBigEndian(data, offset, 2) - StageRenderer.cameraY << 8;
			offset += 2;
			offset += 8;
			if (count > 0) {
				for (int m = 0; m < count; m++) {
					spawnData[m] = (short) GameCanvas.readBigEndian(data, offset, 2);
					offset += 2;
				}
			}
			// Types 16 and 44 skip the frame load here.
			if (type != 16 && type != 44) {
				resetFrame();
			}
			// Records that have fields, except types 44 to 47, take health from field 0 and size
			// children and overlays from field 2.
			if (count != 0 && (type < 44 || type > 47)) {
				maxHealth = health = spawnData[0];
				children = new Actor[spawnData[2]];
				overlays = new AnimationPlayer[spawnData[2]];
				// Bosses ignore the record's health and start at 10000.
				if (type >= 32 && type <= 42) {
					shotDamage = spawnData[1];
					if (type == 32) {
						health = 10000;
						maxHealth = 10000;
					} else {
						health = 10000;
						maxHealth = 10000;
					}
				} else if (type != 0 && type != 9 && type != 8) {
					// Other non-player records need at least 15 fields, because fields up to 14
					// are read. Field 9 is a speed in pixels per tick, 10 the angle, 11 a flip
					// flag, and 3 to 5 set up the first overlay; -1 in field 6 means shot speed 8.
					motionPattern = spawnData[1];
					shotDamage = spawnData[13];
					if (spawnData[6] != -1) {
						shotSpeed = spawnData[6];
					} else {
						shotSpeed = 8;
					}
					fireDelay = spawnData[14];
					speed = spawnData[9] << 8;
					angle = spawnData[10];
					if (spawnData[11] == 0) {
						flipX = false;
					} else {
						flipX = true;
					}
					setMotion(posX, posY, speed, 0, angle);
					setOverlay(0, spawnData[3], 0, 0, spawnData[4], spawnData[5]);
				}
				setSubtype(subtype);
			}
		}
		// The slot is stored last, so the slot check treats the actor as taken only once it is
		// filled.
		this.slot = slot;
		return true;
	}

	/**
	 * Writes this actor's box for the current frame into bounds as absolute 8.8 coordinates for
	 * the given part, and returns bounds. Returns null when there is no animation, unless the type
	 * is 16.
	 */
	public final int[] getBounds(int[] bounds, int part) {
		// frameBoxes holds 8 ints per frame: part 1 reads the first four, parts 0 and 2 the last
		// four.
		int offset = frame << 3;
		if (anim != null) {
			try {
				switch (part) {
				case 0:
					System.arraycopy(anim.frameBoxes, offset + 4, bounds, 0, 4);
					break;
				case 1:
					System.arraycopy(anim.frameBoxes, offset, bounds, 0, 4);
					break;
				case 2:
					System.arraycopy(anim.frameBoxes, offset + 4, bounds, 0, 4);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		} else if (type != 16) {
			return null;
		}
		// A flip mirrors the box about the origin: x from -4 to 6 becomes -6 to 4.
		if (flipX) {
			int oldMin = bounds[0];
			bounds[0] = (short) -bounds[2];
			bounds[2] = (short) -oldMin;
		}
		if (flipY) {
			int oldMin = bounds[1];
			bounds[1] = (short) -bounds[3];
			bounds[3] = (short) -oldMin;
		}
		// The box is local, in pixels. Render layers 9, 11 and 13 scale it to 8.8 fixed point and add it
		// once more (e.g. -4 becomes -4 + -1024 + posX). Timers 10 and 12 add a flat 10 pixel
		// margin on each side instead.
		if (renderLayer >= 9) {
			if (renderLayer == 9) {
				bounds[0] += (bounds[0] << 8) + posX;
				bounds[1] += (bounds[1] << 8) + posY;
				bounds[2] += (bounds[2] << 8) + posX;
				bounds[3] += (bounds[3] << 8) + posY;
			} else if (renderLayer == 10) {
				bounds[0] = bounds[0] + posX - 2560;
				bounds[1] = bounds[1] + posY - 2560;
				bounds[2] = bounds[2] + posX + 2560;
				bounds[3] = bounds[3] + posY + 2560;
			} else if (renderLayer == 11) {
				bounds[0] += (bounds[0] << 8) + posX;
				bounds[1] += (bounds[1] << 8) + posY;
				bounds[2] += (bounds[2] << 8) + posX;
				bounds[3] += (bounds[3] << 8) + posY;
			} else if (renderLayer == 12) {
				bounds[0] = bounds[0] + posX - 2560;
				bounds[1] = bounds[1] + posY - 2560;
				bounds[2] = bounds[2] + posX + 2560;
				bounds[3] = bounds[3] + posY + 2560;
			} else if (renderLayer == 13) {
				bounds[0] += (bounds[0] << 8) + posX;
				bounds[1] += (bounds[1] << 8) + posY;
				bounds[2] += (bounds[2] << 8) + posX;
				bounds[3] += (bounds[3] << 8) + posY;
			}
		} else {
			// Below render layer 9 the box is also moved by cameraOffset, to match how render draws these
			// actors.
			bounds[0] += (bounds[0] << 8) + posX + (GameCanvas.cameraOffset << 8);
			bounds[1] += (bounds[1] << 8) + posY;
			bounds[2] += (bounds[2] << 8) + posX + (GameCanvas.cameraOffset << 8);
			bounds[3] += (bounds[3] << 8) + posY;
		}
		// Type 16 replaces the computed box with a fixed box per variant. Variants 0 and 6 get 12
		// px on each side of the centre, and variant 7 gets 92 px to each side, 40 px above and 28
		// px below. Variants 2 and 4 use children[2]'s box and variant 3 uses children[1]'s.
		if (type == 16) {
			if (spawnData[12] == 0) {
				bounds[0] = posX - 3072 + (GameCanvas.cameraOffset << 8);
				bounds[1] = posY - 3072;
				bounds[2] = posX + 3072 + (GameCanvas.cameraOffset << 8);
				bounds[3] = posY + 3072;
			} else if (spawnData[12] == 1) {
				bounds[0] = posX - 5120 + (GameCanvas.cameraOffset << 8);
				bounds[1] = posY - 3072;
				bounds[2] = posX + 5120 + (GameCanvas.cameraOffset << 8);
				bounds[3] = posY + 5120;
			} else if (spawnData[12] == 2) {
				children[2].getBounds(bounds, 0);
			} else if (spawnData[12] == 3) {
				children[1].getBounds(bounds, 0);
			} else if (spawnData[12] == 4) {
				children[2].getBounds(bounds, 0);
			} else if (spawnData[12] == 5) {
				bounds[0] = posX - 11264 + (GameCanvas.cameraOffset << 8);
				bounds[1] = posY - 2048;
				bounds[2] = posX + 14336 + (GameCanvas.cameraOffset << 8);
				bounds[3] = posY + 3072;
			} else if (spawnData[12] == 6) {
				bounds[0] = posX - 3072 + (GameCanvas.cameraOffset << 8);
				bounds[1] = posY - 3072;
				bounds[2] = posX + 3072 + (GameCanvas.cameraOffset << 8);
				bounds[3] = posY + 3072;
			} else if (spawnData[12] == 7) {
				bounds[0] = posX - 23552 + (GameCanvas.cameraOffset << 8);
				bounds[1] = posY - 10240;
				bounds[2] = posX + 23552 + (GameCanvas.cameraOffset << 8);
				bounds[3] = posY + 7168;
			} else {
				bounds[0] = posX - 5120 + (GameCanvas.cameraOffset << 8);
				bounds[1] = posY - 5120;
				bounds[2] = posX + 5120 + (GameCanvas.cameraOffset << 8);
				bounds[3] = posY + 5120;
			}
		}
		return bounds;
	}

	/**
	 * Tests whether bounds overlaps this actor's box. A box whose two corners coincide never
	 * overlaps, and touching edges do not count.
	 */
	public final boolean intersects(int[] bounds, int part) {
		if (bounds[0] == bounds[2] && bounds[1] == bounds[3]) {
			return false;
		}
		getBounds(otherBox, part);
		if (otherBox[0] == otherBox[2] && otherBox[1] == otherBox[3]) {
			return false;
		}
		if (otherBox[0] < bounds[2] && otherBox[1] < bounds[3]
				&& otherBox[2] > bounds[0] && otherBox[3] > bounds[1]) {
			return true;
		}
		return false;
	}

	/**
	 * Clears bit 0x10 of value, the bit that a type 44 enterState sets in entityState.
	 */
	static int clearBit4(int id, int value) {
		return value & ~0x10;
	}

	/**
	 * Returns the actor to its free state: slot -1, type -1, renderLayer -1, no animation. Always
	 * returns true.
	 */
	final boolean reset() {
		// reset leaves children, overlays, health and spawnData as they were; recycle clears
		// overlays itself before calling it.
		subtype = 0;
		frame = 0;
		frameTick = 0;
		tag = 0;
		loopCount = 0;
		delay = 0;
		angle = -1;
		motionPattern = -1;
		frameToggle = 0;
		slot = -1;
		ignoreWorld = false;
		finished = false;
		active = true;
		playedOnce = false;
		flipY = false;
		flipX = false;
		removed = false;
		ready = false;
		loopCount = 0;
		age = 0;
		posX = 0;
		posY = 0;
		speed = 0;
		velX = 0;
		velY = 0;
		accelX = 0;
		accelY = 0;
		renderLayer = -1;
		anim = null;
		type = -1;
		return true;
	}

	/**
	 * Explosion: a number of debris pieces set by randomRange(4, 6), each flying off at a speed
	 * taken from a random point inside a circle of radius 18 to 20 px, then one final piece
	 * carrying finalTag.
	 */
	private static void spawnBurst(int posX, int posY, int finalSubtype,
			int finalType, int burstSubtype, int burstDelay, int finalTag) {
		int count = GameUtils.randomRange(4, 6);
		for (int m = 0; m < count; m++) {
			int radius = GameUtils.randomRange(18, 20);
			int dx;
			int dy;
			// pick a random point inside the circle
			do {
				// Rejection sampling: points outside the circle are drawn again.
				dx = GameUtils.randomRange(-radius, radius);
				dy = GameUtils.randomRange(-radius, radius);
			} while (dx * dx + dy * dy >= radius * radius);
			// The pixel offset becomes a per-tick 8.8 velocity (dx 10 gives 2560, or 10 px per
			// tick), and each sign is chosen at random again.
			int signedVx = (dx << 8) * (GameUtils.randomRange(0, 1) == 0 ? 1 : -1);
			int signedVy = (dy << 8) * (GameUtils.randomRange(0, 1) == 0 ? 1 : -1);
			Actor piece;
			(piece = spawnFromPool(4, burstSubtype, -1, posX, posY, -1, 0,
					0, false, false)).delay = burstDelay;
			// Inactive pieces with delay burstDelay finish after that many animation passes, and
			// the type 4 update finishes them after 20 ticks in any case.
			piece.active = false;
			piece.velX = signedVx;
			piece.velY = signedVy;
		}
		Actor last;
		(last = spawnFromPool(4, finalSubtype, -1, posX, posY, -1, 0, 0, false,
				false)).delay = 0;
		last.tag = finalTag;
		last.active = false;
	}
}
