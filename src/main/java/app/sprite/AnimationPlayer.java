/*
 * Spawns projectile patterns for one source actor on a per-update schedule. Each tick() call sets
 * shotSpeed for the current type, tests the tick counter against a fixed period or against the
 * mutable interval, and on a match calls emitFrame(). emitFrame() spawns one burst through the
 * emitter sprite and may rewrite interval, count, step, angle and the offsets, which shapes when
 * and where the next burst fires. Aimed types take their heading from updateAngle() against
 * Actor.player, and slot types take it from setAngleFromSlot(), which reads source.children[2].
 * The player-shot types also read the static Actor.companion, Actor.weaponLevel and
 * DebugLog.playerShotsOn.
 */
package app.sprite;

import app.core.DebugLog;
import app.core.GameUtils;
import app.engine.UiConfig;

/**
 * Drives a projectile or effect pattern selected by type for one source sprite. tick() is called
 * once per update and decides when emitFrame() spawns sprites through emitter. Positions are in
 * 1/256-pixel units, so 256 equals one pixel; for example, 5120 is 20 pixels.
 */
public final class AnimationPlayer implements UiConfig {
    /**
     * Selects the pattern in both tick() and emitFrame(). A value that neither switch lists spawns
     * nothing, and tick() still advances tick for it. The field is public, so changing it mid-run
     * keeps the current count, step, angle and interval.
     */
    public int type;
    /**
     * Spawn target for every shot this player makes. Its img is set once in the constructor from
     * GameCanvas.tileMaps.
     */
    private Sprite emitter;
    /**
     * Actor read on every call for its position, shotDamage, shotSpeed, age, fireDelay and
     * children. It must not be null, because none of these reads is guarded.
     */
    private Actor source;
    /**
     * Added to the source position by most types. Many types overwrite offsetX and offsetY inside
     * emitFrame(), so after their first emission the constructor values are lost.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Id passed to spawn by the enemy types. The player types -3, -2, 0 and 18 pass fixed ids
     * instead.
     */
    private int spriteId;
    /**
     * Recomputed at the top of every tick() call, so a value stored here lasts only until the next
     * call.
     */
    private int shotSpeed;
    /**
     * Counter tested by modulo in tick(). It starts at 1, so no period above 1 is met on the first
     * call. The end of tick() advances it, restarts it or pins it.
     */
    private int tick;
    /**
     * Counts completed bursts. Most types increment it when count wraps, and types 4 and 82
     * increment it on every emission. Type 14 fires only while it is even.
     */
    public int step;
    /**
     * Emissions in the current burst. It is reset to 0 when the burst length for the type is
     * reached.
     */
    private int count;
    /**
     * Period for the types that test tick % interval. It starts at 2 and is only ever assigned
     * positive values, so the modulo never divides by zero.
     */
    private int interval = 2;
    /**
     * Heading in degrees handed to spawn. It persists across calls, so rotating types accumulate
     * it and fixed types overwrite it.
     */
    private int angle;
    public int pushTicks;
    /**
     * Holds the second sprite returned by spawn in type 82. No other type sets it.
     */
    Sprite lastSprite;
    public int trailX;
    public int trailY;
    public int trailPhase = 0;
    public boolean trailDone = true;
    public int[] trailPoints = new int[12];
    public int pushSpeedY;

    /**
     * Stores the pattern parameters and builds a private emitter sprite. Its img is the tileMaps
     * entry at tableIndex, and an out-of-range tableIndex throws ArrayIndexOutOfBoundsException.
     * tick starts at 1 here rather than at the default 0.
     */
    public AnimationPlayer(int type, Actor source, int offX, int offY, int tableIndex, int spriteId) {
        this.type = type;
        this.tick = 1;
        this.source = source;
        this.offsetX = offX;
        this.offsetY = offY;
        this.emitter = new Sprite();
        this.emitter.img = GameCanvas.tileMaps[tableIndex];
        this.spriteId = spriteId;
    }

    // Aims at the target; the result is in degrees (0..360).
    private void updateAngle(Actor target) {
        // A null target leaves angle at its previous value, so aimed types then fire in the last
        // direction used.
        if (target == null) {
            return;
        }
        int side;
        // 30720 is 120 pixels. A source right of that aims 20 pixels to the right of the target,
        // and any other source aims 20 pixels to the left.
        if (this.source.posX > 30720) {
            side = 20;
        } else {
            side = -20;
        }
        int dx = target.posX - this.source.posX + (side << 8);
        // The 5120 adds 20 pixels to the target's y before the angle is taken.
        int dy = target.posY - this.source.posY + 5120;
        // Rescales the atan2Angle result by 360/255 with 14 fractional bits. For example, 64
        // becomes 64 << 14 = 1048576; dividing by 255 gives 4112, times 360 gives 1480320, and
        // shifting right by 14 gives 90.
        this.angle = (GameUtils.atan2Angle(dy, dx) << 14) / 255 * 360 >> 14;
        // A negative result is folded into range once, so -90 becomes 270.
        if (this.angle < 0) {
            this.angle = 360 + this.angle;
            return;
        }
        // Only one wrap is applied, and exactly 360 is left as it is.
        if (this.angle > 360) {
            this.angle -= 360;
        }
    }

    /**
     * Maps children[2].subtype 1..16 to sixteen headings 22.5 degrees apart, truncated, so subtype
     * 2 gives 22 and 4 gives 67. A null slot or any other subtype keeps the current angle.
     * source.children must have at least three entries or the index throws.
     */
    private void setAngleFromSlot() {
        if (this.source.children[2] != null) {
            switch (this.source.children[2].subtype) {
                case 1:
                    this.angle = 0;
                    break;
                case 2:
                    this.angle = 22;
                    break;
                case 3:
                    this.angle = 45;
                    break;
                case 4:
                    this.angle = 67;
                    break;
                case 5:
                    this.angle = 90;
                    break;
                case 6:
                    this.angle = 112;
                    break;
                case 7:
                    this.angle = 135;
                    break;
                case 8:
                    this.angle = 157;
                    break;
                case 9:
                    this.angle = 180;
                    break;
                case 10:
                    this.angle = 202;
                    break;
                case 11:
                    this.angle = 225;
                    break;
                case 12:
                    this.angle = 247;
                    break;
                case 13:
                    this.angle = 270;
                    break;
                case 14:
                    this.angle = 292;
                    break;
                case 15:
                    this.angle = 315;
                    break;
                case 16:
                    this.angle = 337;
                    break;
            }
        }
    }

    /**
     * Fires one burst for the current type and sets up the next. Burst types count their emissions
     * and use a short interval between shots. When count reaches the burst length, they set a long
     * interval, reset count and increment step. Only tick() calls this.
     */
    private void emitFrame() {
        // Below the visible area only these types still emit.
        if (this.type != -2 && this.type != 0 && this.type != -3 && this.type != -2 && this.source.posY >> 8 > 275) {
            return;
        }
        // Shared loop index for the ring and table types below.
        int i;
        // The fixed-layout player types -3, -2, 0 and 18 pass true as the tenth spawn argument,
        // and every enemy type passes false.
        switch (this.type) {
            case -4:
                // Type -4 only sets a heading here and spawns nothing.
                this.angle = 180;
                break;
            case -3:
                // Cases -3, -2 and 0 emit only when there is no companion and DebugLog.playerShotsOn is
                // set. Actor.weaponLevel then picks a fixed layout. A level outside 0..3 spawns nothing.
                if (Actor.companion == null && DebugLog.playerShotsOn) {
                    switch (Actor.weaponLevel) {
                        case 0:
                            this.angle = 180;
                            // Level 0 fires two parallel shots 5 pixels either side of the offset
                            // point, with y increased by 15 pixels.
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX - 1280, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX + 1280, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            break;
                        case 1:
                            this.angle = 190;
                            // Level 1 puts two angled spawns at base y + 6400 (25 pixels) and a
                            // centre spawn with id 2.
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX, this.source.posY + this.offsetY + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 180;
                            // The y works out to base - 2048, which is 8448 units (33 pixels) less
                            // than the angled pair.
                            this.emitter.spawn(0, 2, this.source.posX + this.offsetX, (this.source.posY + this.offsetY) - 8448 + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 190;
                            // Same as the first spawn of this level except that the eleventh
                            // argument is true. Every side pair in these layouts differs this way.
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX, this.source.posY + this.offsetY + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            break;
                        case 2:
                            this.angle = 190;
                            // Level 2 fans five spawns at 190, 185, 180, 185 and 190 degrees. The
                            // outer pair sits 3328 units (13 pixels) further along y.
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX, this.source.posY + this.offsetY + 3328, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 185;
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 180;
                            this.emitter.spawn(0, 3, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 185;
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            this.angle = 190;
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX, this.source.posY + this.offsetY + 3328, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            break;
                        case 3:
                            this.angle = 190;
                            // Level 3 repeats the level 2 fan, but uses id 2 for the outer pair
                            // and drops their y shift.
                            this.emitter.spawn(0, 2, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 185;
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 180;
                            this.emitter.spawn(0, 3, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 185;
                            this.emitter.spawn(0, 1, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            this.angle = 190;
                            this.emitter.spawn(0, 2, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            break;
                    }
                }
                break;
            case -2:
                if (Actor.companion == null && DebugLog.playerShotsOn) {
                    switch (Actor.weaponLevel) {
                        case 0:
                            this.angle = 180;
                            // Type -2 fires one straight shot whose id, 4 to 7, grows with the
                            // weapon level.
                            this.emitter.spawn(0, 4, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            break;
                        case 1:
                            this.angle = 180;
                            this.emitter.spawn(0, 5, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            break;
                        case 2:
                            this.angle = 180;
                            this.emitter.spawn(0, 6, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            break;
                        case 3:
                            this.angle = 180;
                            this.emitter.spawn(0, 7, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            break;
                    }
                }
                break;
            case 0:
                if (Actor.companion == null && DebugLog.playerShotsOn) {
                    switch (Actor.weaponLevel) {
                        case 0:
                            this.angle = 210;
                            // Level 0 places side shots 15 pixels left and right at 210 degrees
                            // with id 16, at y + 25 pixels. The centre shot uses id 15 at 180
                            // degrees, 20 pixels along y.
                            this.emitter.spawn(0, 16, this.source.posX + this.offsetX - 3840, this.source.posY + this.offsetY + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 180;
                            this.emitter.spawn(0, 15, this.source.posX + this.offsetX, (this.source.posY + this.offsetY) - 1280 + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 210;
                            // Subtracting -3840 adds 3840, so this spawn mirrors the left one
                            // across the offset point.
                            this.emitter.spawn(0, 16, this.source.posX + this.offsetX - -3840, this.source.posY + this.offsetY + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            break;
                        case 1:
                            this.angle = 210;
                            // Level 1 switches to ids 19 and 18. The sides move to y + 15 pixels,
                            // and the centre sits at 6400 - 2560 = 3840, also 15 pixels.
                            this.emitter.spawn(0, 19, this.source.posX + this.offsetX - 3840, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 180;
                            this.emitter.spawn(0, 18, this.source.posX + this.offsetX, (this.source.posY + this.offsetY) - 2560 + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 210;
                            this.emitter.spawn(0, 19, this.source.posX + this.offsetX - -3840, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            break;
                        case 2:
                            this.angle = 210;
                            // Level 2 adds an inner pair with id 17 at 255 degrees, 10 pixels
                            // either side.
                            this.emitter.spawn(0, 19, this.source.posX + this.offsetX - 3840, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 180;
                            this.emitter.spawn(0, 18, this.source.posX + this.offsetX, (this.source.posY + this.offsetY) - 2560 + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 210;
                            this.emitter.spawn(0, 19, this.source.posX + this.offsetX - -3840, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            this.angle = 255;
                            this.emitter.spawn(0, 17, this.source.posX + this.offsetX - 2560, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 255;
                            this.emitter.spawn(0, 17, this.source.posX + this.offsetX - -2560, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            break;
                        case 3:
                            this.angle = 210;
                            // Level 3 matches level 2 except that the centre id is 20.
                            this.emitter.spawn(0, 19, this.source.posX + this.offsetX - 3840, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 180;
                            this.emitter.spawn(0, 20, this.source.posX + this.offsetX, (this.source.posY + this.offsetY) - 2560 + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 210;
                            this.emitter.spawn(0, 19, this.source.posX + this.offsetX - -3840, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            this.angle = 255;
                            this.emitter.spawn(0, 17, this.source.posX + this.offsetX - 2560, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                            this.angle = 255;
                            this.emitter.spawn(0, 17, this.source.posX + this.offsetX - -2560, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                            break;
                    }
                }
                break;
            case 1:
                // Aims one shot at the player, then zeroes angle and sets interval to 3000. The
                // tick pinning at the end of tick() keeps this from firing again while type stays
                // 1.
                updateAngle(Actor.player);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.angle = 0;
                this.interval = 3000;
                break;
            case 2:
                // Slot-directed shots, four per burst, followed by a pause with interval 45.
                setAngleFromSlot();
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                // Because tick() tests tick % interval, the next shot comes at the next multiple
                // of the new interval, not a full interval later. For example, a shot at tick 10
                // followed by interval 3 fires again at tick 12.
                this.count++;
                if (this.count == 4) {
                    this.interval = 45;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 3:
                // Re-aims before every shot of the burst, so each of the three follows the player.
                updateAngle(Actor.player);
                // count picks the x offset, so the burst places shots 5 pixels left, centred and
                // then 5 pixels right.
                switch (this.count) {
                    case 0:
                        this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX - 1280, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                        break;
                    case 1:
                        this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                        break;
                    case 2:
                        this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + 1280, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                        break;
                }
                this.count++;
                if (this.count == 3) {
                    this.interval = 40;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 4:
                // A fan of three spawns at ±12° around the aim angle. The two outer spawns have
                // their shotSpeed raised by 512. step is incremented on every call.
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle - 12, this.shotSpeed + 512, false, false, false);
                // This case never changes angle, so the fan keeps whatever heading the field
                // holds, 0 from construction.
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle + 12, this.shotSpeed + 512, false, false, false);
                this.step++;
                break;
            case 5:
                // Types 5, 8 and 13 each fire one slot-directed shot. Their fixed periods in
                // tick() are 40, 45 and 60.
                setAngleFromSlot();
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                break;
            case 6:
                updateAngle(Actor.player);
                // Two spawns at the same aim, the first at double shotSpeed.
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed << 1, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                break;
            case 7:
                updateAngle(Actor.player);
                // Four aimed shots per burst, each re-aimed, then interval 30.
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 4) {
                    this.interval = 30;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 8:
                setAngleFromSlot();
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                break;
            case 9:
                // Three fixed headings, 270, 90 and 360, per emission and four emissions per
                // burst. offsetX and offsetY are used as given.
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 270, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 90, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 360, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 4) {
                    this.interval = 45;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 10:
                updateAngle(Actor.player);
                // A single aimed shot. tick() gives this type a fixed period of 30 and ignores
                // interval.
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                break;
            case 11:
                // Ten slot-directed shots per burst, then interval 60.
                setAngleFromSlot();
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 10) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 12:
                // Three aimed shots per burst, then interval 20.
                updateAngle(Actor.player);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 3) {
                    this.interval = 20;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 13:
                setAngleFromSlot();
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                break;
            case 14:
                // The wrap runs before the increment, so angle can reach 372 before the next call
                // pulls it back.
                if (this.angle > 360) {
                    this.angle = this.angle - 360;
                }
                // Each emission fires two shots 180 degrees apart (90 - angle and 270 - angle),
                // and each call turns the pair by 12 degrees.
                this.angle += 12;
                this.offsetX = 0;
                // A negative offsetY moves the spawn point 18 pixels lower in y. The assignment
                // also replaces the constructor offset permanently.
                this.offsetY = -4608;
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 90 - this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 270 - this.angle, this.shotSpeed, false, false, false);
                this.count++;
                // Both branches keep interval 4. Reaching 20 only makes step odd, which stops
                // tick() from emitting until a multiple of 150 clears step. For example, 20
                // emissions 4 ticks apart cover 80 ticks, and the pattern then waits for the next
                // multiple of 150.
                if (this.count == 20) {
                    this.interval = 4;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 4;
                    break;
                }
            case 15:
                if (this.angle > 360) {
                    this.angle = this.angle - 360;
                }
                // Rotates 18° per emission over 10 emissions. The pause of 145 ticks uses shotSpeed
                // 1024, which tick() fixes for this type.
                this.angle += 18;
                // Same spawn point as type 14, 18 pixels lower in y.
                this.offsetX = 0;
                this.offsetY = -4608;
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 90 - this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 270 - this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 10) {
                    this.interval = 145;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 9;
                    break;
                }
            case 16:
                // Two shots per emission from points 19 pixels either side and 10 pixels further
                // along y, both at the current angle.
                this.offsetX = 4864;
                this.offsetY = 2560;
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.offsetX = -4864;
                this.offsetY = 2560;
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                // Four emissions per burst, then interval 45.
                this.count++;
                if (this.count == 4) {
                    this.interval = 45;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 17:
                updateAngle(Actor.player);
                // Four shots from the corners of a box 20 pixels either side in x and 20 or 30
                // pixels lower in y, all aimed at the player. offsetX and offsetY are not used.
                this.emitter.spawn(0, this.spriteId, this.source.posX + 5120, this.source.posY - 5120, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX - 5120, this.source.posY - 5120, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + 5120, this.source.posY - 7680, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX - 5120, this.source.posY - 7680, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.count++;
                // count cycles through 6, but both branches keep interval 3, so only step records
                // the wrap.
                if (this.count == 6) {
                    this.interval = 3;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 18:
                // Same five-shot layout as type 0 at level 3, but with no companion or DebugLog
                // check. tick() fires it every 4 ticks.
                this.angle = 210;
                this.emitter.spawn(0, 19, this.source.posX + this.offsetX - 3840, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                this.angle = 180;
                this.emitter.spawn(0, 20, this.source.posX + this.offsetX, (this.source.posY + this.offsetY) - 2560 + 6400, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                this.angle = 210;
                this.emitter.spawn(0, 19, this.source.posX + this.offsetX - -3840, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                this.angle = 255;
                this.emitter.spawn(0, 17, this.source.posX + this.offsetX - 2560, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, false, false);
                this.angle = 255;
                this.emitter.spawn(0, 17, this.source.posX + this.offsetX - -2560, this.source.posY + this.offsetY + 3840, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, true, true, false);
                break;
            case 82:
                // offsetY is subtracted below, so y becomes posY + 26880 (105 pixels). The two
                // spawns sit 30 pixels either side in x.
                this.offsetY = -26880;
                this.offsetX = 7680;
                // With shotSpeed 0 and no interval check in tick(), this type runs on every tick.
                this.lastSprite = this.emitter.spawn(0, this.spriteId, this.source.posX - this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.lastSprite = this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                // step rises on every call for this type.
                this.step++;
                break;
            case 83:
                if (this.angle > 360) {
                    this.angle -= 360;
                }
                // Two rings of eight shots 45 degrees apart, 50 pixels either side of the source.
                // The sixteen increments add 720 degrees per call, so each ring starts at the same
                // heading modulo 360 as the last one.
                this.offsetX = -12800;
                this.offsetY = 0;
                for (i = 0; i < 8; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                    this.angle += 45;
                }
                this.offsetX = 12800;
                this.offsetY = 0;
                for (i = 0; i < 8; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                    this.angle += 45;
                }
                this.count++;
                // Both branches use interval 53. count only drives step, once every three
                // emissions.
                if (this.count == 3) {
                    this.interval = 53;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 53;
                    break;
                }
            case 84:
                if (this.angle > 360) {
                    this.angle -= 360;
                }
                // Four arms 90 degrees apart turning 8 degrees each emission, 18 pixels lower in
                // y. Emissions come every 9 periods, and step rises once per 24 emissions.
                this.angle += 8;
                this.offsetX = 0;
                this.offsetY = -4608;
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 90 - this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 270 - this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 180 - this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, 0 - this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 24) {
                    this.interval = 9;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 9;
                    break;
                }
            case 85:
                this.offsetX = 0;
                this.offsetY = 7680;
                // The single-entry offset and heading tables make the loop spawn one aimed shot 30
                // pixels lower in y. The burst is six shots, then interval 30.
                int[] xx1 = new int[]{0};
                updateAngle(Actor.player);
                int[] a1 = new int[]{this.angle};
                for (i = 0; i < a1.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx1[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a1[i], this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 6) {
                    this.interval = 30;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 86:
                this.offsetX = 0;
                this.offsetY = 2560;
                // Two shots at heading 0, 10 pixels either side and 10 pixels lower in y. The
                // burst is four shots, then interval 30.
                int[] xx2 = new int[]{-2560, 2560};
                int[] a2 = new int[]{0, 0};
                for (i = 0; i < a2.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx2[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a2[i], this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 4) {
                    this.interval = 30;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 87:
                this.offsetX = 0;
                this.offsetY = 3840;
                // Six shots: three from 12 pixels left with headings -40, -20 and 0, and three
                // from 15 pixels right with headings 0, 40 and 20. Index i pairs xx3[i] with
                // a3[i].
                int[] xx3 = new int[]{-3072, -3072, -3072, 3840, 3840, 3840};
                int[] a3 = new int[]{-40, -20, 0, 0, 40, 20};
                for (i = 0; i < a3.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx3[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a3[i], this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 4) {
                    this.interval = 30;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 88:
                if (this.angle > 360) {
                    this.angle -= 360;
                }
                this.offsetX = 0;
                // Twelve shots 30 degrees apart from 60 pixels lower in y. The twelve increments
                // add a full turn on each call.
                this.offsetY = -15360;
                for (i = 0; i < 12; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                    this.angle += 30;
                }
                this.count++;
                // interval stays 10 in both branches, and step rises every two emissions.
                if (this.count == 2) {
                    this.interval = 10;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 10;
                    break;
                }
            case 89:
                this.offsetX = 0;
                // Same six-shot spread as type 87, but 115 pixels lower in y, with five emissions
                // per burst and then interval 60.
                this.offsetY = 29440;
                int[] xx4 = new int[]{-3072, -3072, -3072, 3840, 3840, 3840};
                int[] a4 = new int[]{-40, -20, 0, 0, 40, 20};
                for (i = 0; i < a4.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx4[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a4[i], this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 5) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 90:
                if (this.angle > 360) {
                    this.angle -= 360;
                }
                // One shot per emission turning 24 degrees, 70 pixels lower in y. interval 1 makes
                // tick % 1 zero, so this fires on every call.
                this.angle += 24;
                this.offsetX = 0;
                this.offsetY = -17920;
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY + this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 10) {
                    this.interval = 1;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 1;
                    break;
                }
            case 91:
                this.offsetX = 0;
                this.offsetY = 3840;
                // Three shots 8 pixels apart with headings -30, 0 and 30, 15 pixels lower in y.
                // The burst is eight shots, then interval 60.
                int[] xx5 = new int[]{-2048, 0, 2048};
                int[] a5 = new int[]{-30, 0, 30};
                for (i = 0; i < a5.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx5[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a5[i], this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 8) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 92:
                // Aims only on the first emission of a burst, so all seven emissions keep that
                // heading even if the player moves.
                if (this.count == 0) {
                    updateAngle(Actor.player);
                }
                this.offsetX = 0;
                this.offsetY = 28160;
                // Six spawn points mirrored about x, 63, 60 and 42 pixels out. Their y is posY
                // minus 110 pixels, plus 0, 33 or 78 pixels. Every shot uses this.angle.
                int[] xx6 = new int[]{-16128, -15360, -10752, 16128, 15360, 10752};
                int[] yy6 = new int[]{0, 8448, 19968, 0, 8448, 19968};
                int[] a6 = new int[]{-10, -10, 0, 0, 10, 10};
                for (i = 0; i < a6.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx6[i], (this.source.posY - this.offsetY) + yy6[i], 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 7) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 93:
                this.offsetX = 0;
                this.offsetY = 3840;
                // Two shots at heading 0, 8 pixels either side and 15 pixels lower in y. The burst
                // is four shots, then interval 60.
                int[] xx7 = new int[]{-2048, 2048};
                int[] a7 = new int[]{0, 0};
                for (i = 0; i < a7.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx7[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a7[i], this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 4) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 94:
                this.offsetX = 0;
                // offsetY is negative and subtracted, so these shots spawn 25 pixels further along
                // y. The six points reach up to 47 pixels out, with headings -23, 0 and 23.
                this.offsetY = -6400;
                int[] xx8 = new int[]{-12032, -7680, -3072, 3072, 7680, 12032};
                int[] a8 = new int[]{-23, -23, 0, 0, 23, 23};
                for (i = 0; i < a8.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx8[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a8[i], this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 4) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 95:
                this.offsetX = 0;
                this.offsetY = -6400;
                int[] xx9 = new int[]{-3072, 3072};
                // Two aimed shots 12 pixels either side, also 25 pixels further along y. Shots in
                // a burst are 5 periods apart, and four are fired before interval 60.
                updateAngle(Actor.player);
                int[] a9 = new int[]{this.angle, this.angle};
                for (i = 0; i < a9.length; i++) {
                    this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx9[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a9[i], this.shotSpeed, false, false, false);
                }
                this.count++;
                if (this.count == 4) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 5;
                    break;
                }
            case 96:
                this.offsetX = 0;
                this.offsetY = -6400;
                int[] xx10 = new int[]{-12032, -7680, -3072, 3072, 7680, 12032};
                int[] a10 = new int[]{0, 0, 0, 0, 0, 0};
                // count widens the volley. At 0 it fires the inner pair (indices 2 and 3), at 1 it
                // fires indices 1 to 4, and at 2 or more it fires all six.
                switch (this.count) {
                    case 0:
                        this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx10[2], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a10[2], this.shotSpeed, false, false, false);
                        this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx10[3], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a10[3], this.shotSpeed, false, false, false);
                        break;
                    case 1:
                        i = 1;
                        while (i < a10.length - 1) {
                            this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx10[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a10[i], this.shotSpeed, false, false, false);
                            i++;
                        }
                        break;
                    default:
                        for (i = 0; i < a10.length; i++) {
                            this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX + xx10[i], this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, a10[i], this.shotSpeed, false, false, false);
                        }
                        break;
                }
                this.count++;
                if (this.count == 5) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    // tick() increments tick straight after this, so it reads 1 on the next call.
                    // The pause then lasts exactly 60 calls instead of ending at the next multiple
                    // of 60.
                    this.tick = 0;
                    break;
                } else {
                    this.interval = 10;
                    break;
                }
            case 97:
                this.offsetX = 5120;
                this.offsetY = 3840;
                updateAngle(Actor.player);
                // Two aimed shots 20 pixels either side and 15 pixels lower in y. The burst is
                // four shots, then interval 60.
                this.emitter.spawn(0, this.spriteId, this.source.posX - this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 4) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 3;
                    break;
                }
            case 98:
                this.offsetX = 5120;
                // Same pair as type 97, but 18 pixels further along y, with five shots per burst
                // and then interval 100.
                this.offsetY = -4608;
                updateAngle(Actor.player);
                this.emitter.spawn(0, this.spriteId, this.source.posX - this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 5) {
                    this.interval = 100;
                    this.count = 0;
                    this.step++;
                    break;
                } else {
                    this.interval = 5;
                    break;
                }
            case 99:
                this.offsetX = 0;
                this.offsetY = -12800;
                // Three headings, 180, 225 and -225, passed as they are. Because offsetX is 0, the
                // differing x signs give the same point, 50 pixels further along y.
                this.angle = 180;
                this.emitter.spawn(0, this.spriteId, this.source.posX - this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.angle = 225;
                this.emitter.spawn(0, this.spriteId, this.source.posX + this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.angle = -225;
                this.emitter.spawn(0, this.spriteId, this.source.posX - this.offsetX, this.source.posY - this.offsetY, 0, this.type, this.source.shotDamage, this.angle, this.shotSpeed, false, false, false);
                this.count++;
                if (this.count == 8) {
                    this.interval = 60;
                    this.count = 0;
                    this.step++;
                    // return ends emitFrame() just as break would, because nothing follows the
                    // switch.
                    return;
                } else {
                    this.interval = 5;
                    return;
                }
            default:
                // Types with no case spawn nothing.
                return;
        }
    }

    /**
     * Called once per update. It sets shotSpeed (for most types from source.shotSpeed shifted by 8),
     * emits when tick is a multiple of the type's period, and then advances tick.
     */
    public final void tick() {
        switch (this.type) {
            case -4:
                // Type -4 only sets shotSpeed. tick() never calls emitFrame() for it.
                this.shotSpeed = 3840;
                break;
            case -3:
                this.shotSpeed = 4608;
                // The player types fire on every fifth tick. emitFrame() then decides from
                // companion, DebugLog and the weapon level whether anything appears.
                if (this.tick % 5 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case -2:
                this.shotSpeed = 4608;
                if (this.tick % 5 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 0:
                this.shotSpeed = 4608;
                // All three subState branches use the same 5-tick period, so subState does not
                // change the timing.
                switch (Actor.player.subState) {
                    case 1:
                        if (this.tick % 5 == 0) {
                            emitFrame();
                            break;
                        }
                        break;
                    case 4:
                        if (this.tick % 5 == 0) {
                            emitFrame();
                            break;
                        }
                        break;
                    default:
                        if (this.tick % 5 == 0) {
                            emitFrame();
                            break;
                        }
                        break;
                }
                break;
            case 1:
                // Shifting left by 8 multiplies by 256, so a source.shotSpeed of 3 becomes 768.
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 2:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 3:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 4:
                this.shotSpeed = this.source.shotSpeed << 8;
                // A fixed period of 31 is used instead of interval. With the restart at 1 below,
                // the first fan comes on the 31st call after age reaches fireDelay, as long as age
                // then stays above fireDelay.
                if (this.tick % 31 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 5:
                this.shotSpeed = this.source.shotSpeed << 8;
                // Fixed period, so the interval field plays no part for this type.
                if (this.tick % 40 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 6:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % 45 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 7:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 8:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % 45 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 9:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 10:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % 30 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 11:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 12:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 13:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % 60 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 14:
                this.shotSpeed = this.source.shotSpeed << 8;
                // tick > 1 skips the tick-0 emission that the restart below would otherwise
                // trigger. The parity of step gates whole bursts.
                if (this.tick % this.interval == 0 && this.step % 2 == 0 && this.tick > 1) {
                    emitFrame();
                }
                // Clearing step every 150 ticks reopens the gate for the next burst of 20.
                if (this.tick % 150 == 0) {
                    this.step = 0;
                    break;
                }
                break;
            case 15:
                this.shotSpeed = 1024;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 16:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 17:
                this.shotSpeed = this.source.shotSpeed << 8;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 18:
                this.shotSpeed = 4608;
                // Type 18 ignores interval and fires every fourth tick, at the same 4608 used by
                // types -3, -2 and 0.
                if (this.tick % 4 == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 82:
                this.shotSpeed = 0;
                emitFrame();
                break;
            case 83:
                // Types 83 to 99 take a fixed speed from here and the interval left by their last
                // emission.
                this.shotSpeed = 768;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 84:
                this.shotSpeed = 1024;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 85:
                this.shotSpeed = 2048;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 86:
                this.shotSpeed = 2048;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 87:
                this.shotSpeed = 1280;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 88:
                this.shotSpeed = 1280;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 89:
                this.shotSpeed = 2048;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 90:
                this.shotSpeed = 2560;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 91:
                this.shotSpeed = 3072;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 92:
                this.shotSpeed = 2048;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 93:
                this.shotSpeed = 3072;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 94:
                this.shotSpeed = 1536;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 95:
                this.shotSpeed = 1536;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 96:
                this.shotSpeed = 1280;
                // emitFrame() also resets tick for this type at the end of each burst.
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 97:
                this.shotSpeed = 2560;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 98:
                this.shotSpeed = 2048;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
            case 99:
                // A negative shotSpeed is passed to spawn unchanged.
                this.shotSpeed = -2048;
                if (this.tick % this.interval == 0) {
                    emitFrame();
                    break;
                }
                break;
        }
        // Types 1..17 only advance while the source's age exceeds its fireDelay.
        if (this.type < 1 || this.type > 17) {
            // Types outside 1..17, including the player types, count every call regardless of age.
            this.tick++;
        } else if (this.source.age == this.source.fireDelay) {
            // When age reaches fireDelay, tick is restarted. A tick of 0 satisfies every modulo check,
            // so most types emit on the next call. Type 4 restarts at 1 instead, which avoids that
            // immediate emission.
            if (this.type == 4) {
                this.tick = 1;
            } else {
                this.tick = 0;
            }
        } else if (this.source.age > this.source.fireDelay) {
            // Before age reaches fireDelay, tick stays frozen for types 1..17. From its starting
            // value of 1 it meets none of their periods, because all are above 1, so these types
            // hold fire until then.
            this.tick++;
        }
        // Pinning tick at 2 for type 1 overrides the restart and increment above. The first call
        // sees tick 1 and skips. The second sees 2 % 2 == 0 and emits. After that, interval is
        // 3000, which never divides 2.
        if (this.type == 1) {
            this.tick = 2;
        }
    }
}
