/*
 * Runs a fixed pool of 220 sprites whose active members form a doubly linked chain held in the
 * parallel short arrays sprNext, sprPrev and alive, so slots are reused and never allocated during
 * play. A template sprite's spawn takes the first free slot, appends it to the chain's tail
 * through link and fills it, and release unlinks and resets a slot again. Each tick, moveAll steps
 * positions in 8.8 fixed point, releases sprites that leave the area or have expired, and tests
 * them against the player or the entities, passing hits to dealDamage. renderAll then draws the
 * sprites and steps their animation. initPool must run first, because the link arrays are null
 * until it does.
 */
package app.sprite;

import app.core.DebugLog;
import app.core.GameUtils;
import app.engine.UiConfig;

/**
 * Pooled animated sprite used for projectiles and hit effects; up to 220
 * sprites are kept active in a linked chain.
 */
public final class Sprite implements UiConfig {

    /**
     * Filled once by initPool; slot i always holds the same Sprite object, whose slot field is i.
     */
    private static Sprite[] pool   = new Sprite[220];
    /** last slot of the active chain */
    private static short    sprTail;
    /**
     * Index of the next active slot, -1 at the tail; initPool fills it with i+1 for every slot,
     * and link overwrites that when a slot joins the chain.
     */
    private static short[]  sprNext;
    private static short[]  sprPrev;
    /** first slot of the active chain, -1 when empty */
    private static short    sprHead;
    /**
     * -1 marks a free slot and 1 a linked one; spawn scans it for the first -1.
     */
    private static short[]  alive;
    private int[]        bbox    = new int[4];
    /**
     * Counted up by moveAll on every step and set back to 0 by spawn and reset.
     */
    private int elapsed;
    public  TileMap   img;
    public  int       animId;
    private int slot;
    private int          type;
    /**
     * Position in 8.8 fixed point, so x >> 8 is the pixel column; vx and vy are added to it each
     * step, and ax and ay are added to the velocity.
     */
    private int  x;
    private int  y;
    private int  vx;
    private int  vy;
    private int  ax;
    private int  ay;
    private int  accelRate;
    private int  moveSpeed;
    private int  moveAngle;
    /**
     * spawn sets 10 and reset sets 0; renderAll links only slots with priority >= 0 into
     * zOrderBuf.
     */
    private int  priority;
    private int  damage;
    private int  repeatCount;
    /**
     * When false, GameCanvas.cameraX is added both when drawing and in the hit box.
     */
    private boolean foreground;
    private int           tileImageIndex;
    private boolean flipHor;
    private boolean flipVer;
    /**
     * Set by renderAll at the end of the type 82 sequence; moveAll then releases the sprite.
     */
    private boolean expired;
    private static int aliveCount = 0;
    private static int[] zOrderBuf = new int[220];
    /**
     * Holds the Actor made by the last spawnEffect or dealDamage call.
     */
    private static Actor spawned;
    /**
     * Animation step counter; it starts at frameData[animId][1] and is compared with
     * frameCounts[animId].
     */
    private int seq;
    private int frame;

    /**
     * creates the sprite pool and resets the slot links
     */
    public static void initPool() {
        sprNext  = new short[220];
        sprPrev  = new short[220];
        // -1 means the chain is empty, so the first link call makes its slot the head.
        sprHead = -1;
        sprTail  = 0;
        alive    = new short[220];
        for (short i = 0; i < 220; i++) {
            pool[i] = new Sprite();
            pool[i].slot = i;
            alive[i] = -1;
            sprNext[i] = (short) (i + 1);
            sprPrev[i] = (short) (i - 1);
        }
    }

    /**
     * resets every sprite and releases the active ones
     */
    public static void clearAll() {
        // reset runs on every slot, linked or not; release resets the linked ones a second time.
        for (int i = 0; i < 220; i++) {
            pool[i].reset();
            if (alive[i] != -1) {
                release(i);
            }
        }
    }

    /**
     * resets and releases every sprite whose type is not -3, -2 or 0
     */
    public static void clearEnemyShots() {
        for (int i = 0; i < 220; i++) {
            // reset leaves type alone, so a freed slot keeps its old type; type -4 sprites fall
            // outside the three listed types and are cleared here.
            if (pool[i].type != -3 && pool[i].type != -2 && pool[i].type != 0) {
                pool[i].reset();
                if (alive[i] != -1) {
                    release(i);
                }
            }
        }
    }

    /**
     * resets and releases every sprite of type -3, -2 or 0
     */
    public static void clearPlayerShots() {
        for (int i = 0; i < 220; i++) {
            if (pool[i].type == -3 || pool[i].type == -2 || pool[i].type == 0) {
                pool[i].reset();
                if (alive[i] != -1) {
                    release(i);
                }
            }
        }
    }

    /**
     * unlinks a sprite from the active chain and clears its slot
     */
    private static void release(int slot) {
        // release never writes sprNext[slot] itself, so a loop that releases slot m can still step
        // on to sprNext[m].
        try {
            alive[slot] = -1;
            pool[slot].reset();
            // Releasing the head moves sprHead on and clears the new head's prev; any other slot
            // is skipped by its predecessor's next.
            if (slot != sprHead) {
                // Example: with chain 2 -> 5 -> 7, releasing 5 sets sprNext[2] to 7, and the
                // branch below sets sprPrev[7] to 2.
                sprNext[sprPrev[slot]] = sprNext[slot];
            } else {
                sprHead = sprNext[slot];
                if (sprNext[slot] != -1) {
                    sprPrev[sprNext[slot]] = -1;
                }
            }
            if (sprNext[slot] != -1) {
                sprPrev[sprNext[slot]] = sprPrev[slot];
            } else {
                if (sprPrev[slot] != -1) {
                    sprNext[sprPrev[slot]] = -1;
                }
                // Example: releasing tail 7 from 2 -> 5 -> 7 sets sprNext[5] to -1 and sprTail to
                // 5.
                sprTail = sprPrev[slot];
            }
            aliveCount--;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * allocates a pool slot, links it into the active chain and fills it.
     *
     * @return the newly populated sprite (or null if the pool is full)
     */
    public Sprite spawn(int tile, int motion, int screenX, int screenY,
                        int launchAccel, int patternType, int hitDamage,
                        int launchAngle, int launchSpeed, boolean foreground, boolean hor, boolean ver) {
        // Linear scan for the lowest free slot; if all 220 are taken, s stays -1 and spawn returns
        // null.
        short s = -1;
        for (short i = 0; i < 220; i++) {
            if (alive[i] == -1) {
                s = i;
                break;
            }
        }
        Sprite sp = (s < 0) ? null : link(s);
        if (sp == null) {
            return null;
        }
        try {
            // Copies the image from this template sprite, so spawn is called on a sprite whose img
            // is set.
            sp.img = this.img;
            sp.animId = motion;
            // frameData[motion][1] gives the starting step and [0] the first frame; a motion index
            // past the table throws and is handled by the catch below.
            sp.seq = this.img.frameData[motion][1];
            sp.frame = this.img.frameData[motion][0];
            sp.x = screenX;
            sp.y = screenY;
            sp.accelRate = launchAccel;
            sp.moveSpeed = launchSpeed;
            sp.moveAngle = launchAngle;
            sp.tileImageIndex = 0;
            sp.priority = 10;
            sp.elapsed = 0;
            sp.type = patternType;
            sp.damage = hitDamage;
            sp.foreground = foreground;
            // The flips are stored before computeVelocity, which reads them to negate the
            // velocity.
            sp.flipHor = hor;
            sp.flipVer = ver;
            sp.computeVelocity(launchSpeed, launchAccel, launchAngle);
            sp.expired = false;
            return sp;
        } catch (Exception e) {
            System.out.println(sp.animId + " " + this.img.frameData.length + " " + sp.seq);
            // link has already run, so the slot is unlinked again before null is returned.
            release(s);
            return null;
        }
    }

    /**
     * appends the slot to the end of the active chain
     */
    private static Sprite link(short s) {
        // The new slot becomes the tail; on an empty chain sprPrev[s] is left as it was.
        sprNext[s] = -1;
        if (sprHead == -1) {
            sprHead = s;
        } else {
            sprPrev[s] = sprTail;
            sprNext[sprPrev[s]] = s;
        }
        alive[s] = 1;
        sprTail = s;
        aliveCount++;
        return pool[s];
    }

    private void computeVelocity(int speedMagnitude, int accelMagnitude, int travelAngle) {
        // Splits speed and acceleration by GameUtils.mulSin and mulCos of the angle into x and y
        // parts.
        vx  = GameUtils.mulSin(speedMagnitude, travelAngle);
        vy  = GameUtils.mulCos(speedMagnitude, travelAngle);
        ax = GameUtils.mulSin(accelMagnitude, travelAngle);
        ay = GameUtils.mulCos(accelMagnitude, travelAngle);
        // Adds the acceleration away from zero: vy = 4 with ay = 1 gives 5, vy = -4 gives -5, and
        // vy = 0 gives -1.
        if (vy > 0) {
            vy += ay;
        } else {
            vy -= ay;
        }

        if (vx > 0) {
            vx += ax;
        } else {
            vx -= ax;
        }

        // Only the velocity is mirrored; ax and ay keep their unflipped signs and are still added
        // each step in moveAll.
        if (flipHor) {
            vx = -vx;
        }

        if (flipVer) {
            vy = -vy;
        }
    }

    /**
     * draws every active sprite and advances its animation frame
     */
    public static void renderAll() {
        short m;
        short i = -1;
        // Threads the slots with priority >= 0 backwards: each entry in zOrderBuf holds the slot
        // seen just before it in chain order, and the first holds -1.
        for (m = sprHead; m >= 0; m = sprNext[m]) {
            if (pool[m].priority >= 0) {
                zOrderBuf[m] = i;
                i = m;
            }
        }
        for (m = sprHead; m >= 0; m = sprNext[m]) {
            Sprite s = pool[m];
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            if (!s.foreground) {
                // Background sprites are shifted by cameraX; x and y are turned from 8.8 fixed
                // point into pixels.
                s.img.draw(s.tileImageIndex, s.frame, (s.x >> 8) + GameCanvas.cameraX,
                                 s.y >> 8, s.flipHor, s.flipVer);
            } else {
                s.img.draw(s.tileImageIndex, s.frame, s.x >> 8, s.y >> 8,
                                 s.flipHor, s.flipVer);
            }
            // In screen state 16 frames are drawn but the animation does not step.
            if (GameCanvas.screenState != 16) {
                Sprite sp = s;
                // An entry of two or fewer values is a single still frame, read from index 0.
                if (sp.img.frameData[sp.animId].length <= 2) {
                    sp.frame = sp.img.frameData[sp.animId][0];
                } else {
                    // Frames sit at even indices: seq 1 reads index 0, seq 3 reads index 4, and
                    // seq 0 is clamped to 0.
                    int idx = (sp.seq << 1) - 2;
                    if (idx < 0) {
                        idx = 0;
                    }
                    sp.frame = sp.img.frameData[sp.animId][idx];
                    sp.seq++;
                    if (sp.seq > sp.img.frameCounts[sp.animId]) {
                        // type 82 sprites go from animation 3 to 4, repeat 4 a few
                        // times, then play 5 and finish
                        if (sp.type == 82) {
                            switch (sp.animId) {
                                case 3:
                                    sp.setAnimation(4);
                                    break;
                                case 4:
                                    sp.repeatCount++;
                                    if (sp.repeatCount > 5) {
                                        sp.setAnimation(5);
                                    }
                                    break;
                                case 5:
                                    sp.setAnimation(0);
                                    sp.expired = true;
                                    break;
                                default:
                                    sp.seq = 0;
                                    break;
                            }
                        }
                        // Whatever the switch did, seq restarts at the start value of the
                        // animation now set, so the setAnimation reset to 0 and the default case
                        // are overwritten.
                        sp.seq = sp.img.frameData[sp.animId][1];
                    }
                }
            }
            // Refreshes the hit box for the frame just chosen.
            s.computeBounds(s.bbox);
        }
    }

    /**
     * advances moving sprites, tests them against the player and every
     * entity and deactivates the ones that have left the screen or finished
     */
    public static void moveAll() {
        short m;
        Actor sp;
        Sprite s;
        for (m = sprHead; m >= 0; m = sprNext[m]) {
            s = pool[m];
            // The box is taken before moving, so collisions this step use the position from before
            // the move.
            s.computeBounds(s.bbox);
            switch (s.type) {
                case -4:
                    // Type -4 sprites rebuild their velocity from the stored speed, acceleration
                    // and angle every step, so accumulated acceleration is dropped.
                    s.computeVelocity(s.moveSpeed, s.accelRate, s.moveAngle);
                    break;
                default:
                    break;
            }

            s.y += s.vy;
            s.x += s.vx;
            s.vy += s.ay;
            s.vx += s.ax;
            s.elapsed++;
            // Sprites are released once their pixel position leaves the -30..270 by -60..320 area,
            // or once expired is set.
            if (!GameUtils.inBounds(s.x >> 8, s.y >> 8, -30, -60, 270, 320) || s.expired) {
                // The sprite is reset here, but the tests below still run on it, since reset
                // leaves type untouched.
                release(s.slot);
                s.seq = 0;
            }

            // Every type other than -3, -2, 0 and -4 is tested against the player; the others are
            // tested against the entities.
            if (s.type != -3 && s.type != -2 && s.type != 0 && s.type != -4) {
                if (Actor.player != null) {
                    if (Actor.player.intersects(s.bbox, 0)) {
                        if (s.type != 82 && !GameCanvas.dropsLocked) {
                            s.setAnimation(0);
                        }
                        // applyHit runs on every step while the boxes overlap.
                        Actor.player.applyHit(s.damage);
                    }

                    if (Actor.companion != null) {
                        if (Actor.companion.intersects(s.bbox, 0)) {
                            // a hit on the companion has no effect
                        }
                    }
                }
            } else {
                int i;
                if (s.type == -3 || s.type == -2 || s.type == 0 || s.type == -4) {
                    // The next slot is stored in GameCanvas.nextActorSlot before the body runs,
                    // and the loop advances from that stored value.
                    for (i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActorSlot) {
                        GameCanvas.nextActorSlot = GameCanvas.entityNext[i];
                        sp = GameCanvas.actors[i];
                        if (sp.type >= 44 && sp.type <= 47) {
                            continue;
                        }

                        if (sp.intersects(s.bbox, 0) && sp != Actor.player && sp.type != 1
                            && sp.type != 7 && sp.type != 2 && sp.type != 10
                            && sp.type != 11 && sp.type != 30 && sp.type != 29 && sp.type != 33
                            && sp.type != 35 && sp.type != 37 && sp.type != 39 && sp.type != 41
                            && sp.type != 43 && sp.type != 5 && sp.type != 12 && sp.type != 15
                            && sp.type != 13 && sp.type != 14) {
                            // For types 32..42, hitPart records which hit box was struck (1, 2 or
                            // 3) before damage is dealt.
                            if (sp.type >= 32 && sp.type <= 42) {
                                sp.hitPart = 1;
                            }
                            dealDamage(sp, m);

                            // A type -2 sprite keeps its current animation after a body hit.
                            if (s.type != -2) {
                                s.setAnimation(0);
                            }
                        }

                        // Boxes 1 and 3 are tested apart from the body box, so one sprite can hit
                        // an entity of type 32..42 up to three times in a step.
                        if (sp.type >= 32 && sp.type <= 42) {
                            if (sp.intersects(s.bbox, 1)) {
                                sp.hitPart = 2;
                                dealDamage(sp, m);
                                if (s.type != -2 || Actor.mode == 0) {
                                    s.setAnimation(0);
                                }
                            }

                            if (sp.intersects(s.bbox, 3)) {
                                sp.hitPart = 3;
                                dealDamage(sp, m);
                                if (s.type != -2 || Actor.mode == 0) {
                                    s.setAnimation(0);
                                }
                            }
                        }
                    }
                }
            }
        }

        // During screen clear, while blinkTimer is above 10, every entity not in the excluded list
        // takes 100 damage on each call.
        for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActorSlot) {
            GameCanvas.nextActorSlot = GameCanvas.entityNext[i];
            sp = GameCanvas.actors[i];
            if (sp.type >= 44 && sp.type <= 47) {
                continue;
            }
            if (Actor.screenClearActive && sp != Actor.player && sp.type != 1 && sp.type != 7 && sp.type != 2 && sp.type != 4
                && sp.type != 10 && sp.type != 11 && sp.type != 30 && sp.type != 29 && sp.type != 33
                && sp.type != 35 && sp.type != 37 && sp.type != 39 && sp.type != 41 && sp.type != 43
                && sp.type != 5 && sp.type != 12 && sp.type != 14 && sp.type != 15
                && sp.type != 13 && GameCanvas.blinkTimer > 0 && GameCanvas.blinkTimer > 10) {
                sp.takeDamage(100);
            }

        }
    }

    /**
     * spawns a hit effect on the given target; where it appears depends on
     * Actor.mode
     */
    public static void spawnEffect(Actor sp, int effectSubtype) {
        // Only modes 0..2 spawn an effect; any other mode leaves spawned as it was.
        switch (Actor.mode) {
            case 0:
                // Mode 0 places the effect at the companion's x and 3840 below the target, 15
                // pixels in 8.8 fixed point, so Actor.companion must be non-null.
                spawned = Actor.spawnFromPool(1, effectSubtype, sp.motionPattern, Actor.companion.posX,
                                            sp.posY + 3840, -1, sp.speed, sp.angle, false, false);
                spawned.renderLayer = 10;
                spawned.delay = 0;
                spawned.active = false;
                break;
            case 1:
                spawned = Actor.spawnFromPool(1, effectSubtype, sp.motionPattern, sp.posX, sp.posY, -1,
                        sp.speed, sp.angle, false, false);
                spawned.renderLayer = 10;
                spawned.delay = 0;
                spawned.active = false;
                break;
            case 2:
                spawned = Actor.spawnFromPool(1, effectSubtype, sp.motionPattern, sp.posX, sp.posY, -1,
                        sp.speed, sp.angle, false, false);
                spawned.renderLayer = 10;
                spawned.delay = 0;
                spawned.active = false;
                break;
        }
    }

    /**
     * spawns the hit effect matching the player's first ability at the
     * hitting sprite's position and applies the mode's damage to the target.
     *
     * @param sp   the entity that was hit
     * @param spriteSlot pool slot of the sprite that landed the hit
     */
    private static void dealDamage(Actor sp, int spriteSlot) {
        // The player's first overlay picks the effect subtype (12, 13 or 11) and the damage table;
        // any other overlay type deals nothing.
        switch (Actor.player.overlays[0].type) {
            case -3:
                // reset sets x to 0, so a sprite released earlier in this moveAll step, or one
                // lying at exactly x 0, deals no damage.
                if (pool[spriteSlot].x == 0) return;
                spawned = Actor.spawnFromPool(1, 12, sp.motionPattern, pool[spriteSlot].x, pool[spriteSlot].y,
                        -1, sp.speed, sp.angle, false, false);
                spawned.renderLayer = 10;
                spawned.delay = 0;
                spawned.active = false;
                // Damage comes from the table chosen by the player's ability, indexed by
                // Actor.mode, which must be 0..4.
                sp.takeDamage(typeMinus3Damage[Actor.mode]);
                break;
            case -2:
                if (pool[spriteSlot].x == 0) return;
                spawned = Actor.spawnFromPool(1, 13, sp.motionPattern, pool[spriteSlot].x, pool[spriteSlot].y,
                        -1, sp.speed, sp.angle, false, false);
                spawned.renderLayer = 10;
                spawned.delay = 0;
                spawned.active = false;
                sp.takeDamage(typeMinus2Damage[Actor.mode]);
                break;
            case 0:
                if (pool[spriteSlot].x == 0) return;
                spawned = Actor.spawnFromPool(1, 11, sp.motionPattern, pool[spriteSlot].x, pool[spriteSlot].y,
                        -1, sp.speed, sp.angle, false, false);
                spawned.renderLayer = 10;
                spawned.delay = 0;
                spawned.active = false;
                // Example: in mode 3 type0Damage gives 25, while in mode 2 typeMinus3Damage gives
                // 10.
                sp.takeDamage(type0Damage[Actor.mode]);
                break;
        }
    }

    private void setAnimation(int id) {
        // Setting the current animation again keeps the frame and step.
        if (animId != id) {
            animId = id;
            Sprite sp = this;
            try {
                sp.frame = sp.img.frameData[sp.animId][0];
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            // The stored frame is read as an unsigned byte: -1 becomes 255.
            if (sp.frame < 0) {
                sp.frame += 256;
            }
            sp.seq = 0;
        }
    }

    private int[] computeBounds(int[] out) {
        // Each frame has eight cells in frameBoxes, and cells 4..7 hold its hit box.
        int i = frame << 3;
        if (img != null) {
            try {
                System.arraycopy(img.frameBoxes, i + 4, out, 0, 4);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            int t;
            // Mirroring swaps and negates the edges: left -3 and right 5 become left -5 and right
            // 3.
            if (flipHor) {
                t = out[0];
                out[0] = (short) (-out[2]);
                out[2] = (short) (-t);
            }
            if (flipVer) {
                t = out[1];
                out[1] = (short) (-out[3]);
                out[3] = (short) (-t);
            }
            // Turns the pixel offset into 8.8 fixed point and adds the position: an offset of 3
            // becomes 3<<8 = 768.
            out[0] = (out[0] << 8) + x;

            out[1] = (out[1] << 8) + y;

            out[2] = (out[2] << 8) + x;

            out[3] = (out[3] << 8) + y;
            // Background sprites get the camera shift in fixed point, matching the shift renderAll
            // uses when drawing.
            if (!foreground) {
                out[0] += GameCanvas.cameraX << 8;
                out[2] += GameCanvas.cameraX << 8;
            }
            return out;
        }
        // Without an image, out is left untouched and null is returned.
        return null;
    }

    private void reset() {
        // type, img, slot, damage, seq and frame survive a reset; the clear methods and moveAll
        // read type after it.
        repeatCount = 0;
        animId = 0;
        accelRate = 0;
        moveSpeed = 0;
        moveAngle = 0;
        priority = 0;
        x = 0;
        y = 0;
        vx = 0;
        vy = 0;
        ax = 0;
        ay = 0;
        tileImageIndex = 0;
        elapsed = 0;
        flipHor = false;
        flipVer = false;
        foreground = false;
        expired = false;
    }
}
