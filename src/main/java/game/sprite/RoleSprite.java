/*
 * Models an NPC that carries display data set by callers (a title, an item list, a layout and two
 * name tables) and paints a name label and animated head markers over its animation. Two flags,
 * ready2 and active2, are set independently. checkUnlock latches unlocked once both are true, and
 * nothing in this class clears it again. The marker drawn depends on those flags and on
 * isPaused(): a bobbing icon, a flickering sign strip, or an extra two-cell banner when unlocked.
 * Animation loading builds image and bone/model file names under role/ from frameNames entries.
 */
package game.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.Sprite;
import app.game.GameScreen;
import app.util.ResourceLoader;
import app.util.TextHelper;

/**
 * NPC
 *
 */
public class RoleSprite extends Actor2 {

    private String[][] mapNames;
    private String[][] altNames;
    private Vector itemList;
    private String title;
    private int[][] layout;
    private boolean ready2;
    private boolean active2;
    private boolean unlocked;

    /**
     * Has effect only if called after both flags are set. Clearing either flag later leaves
     * unlocked true.
     */
    public void checkUnlock(){
        if (ready2 && active2){
            unlocked = true;
        }
    }
    
    public boolean isUnlocked(){
        return unlocked;
    }
    
    public RoleSprite(int col, int row) {
        super(col, row, 0);
    }

    // the name of its record (field 1), shown over it and on its card as a label
    public void setName(String n) {
        super.setName(n);
        onItemSelected(n);
    }

    public void loadStanceSprite(String state, boolean ticking) {
        String[] files = null;
        String boneFile = null;
        String mdlFile = null;
        // For skillEffects[0] or [1], images come from frameNames[0], [1] and optionally [3]; the
        // third slot is null when the array has three or fewer names. Bone and model files come
        // from frameNames[2]: with frameNames[2] = b and state s this gives role/b_s.bin and
        // role/b_s_i.bin.
        if (state.equals(GameScreen.skillEffects[0])
                || state.equals(GameScreen.skillEffects[1])) {
            files = new String[]{
                        "role/" + frameNames[0] + ".hf",
                        "role/" + frameNames[1] + ".hf",
                        frameNames.length > 3 ? ("role/" + frameNames[3] + ".hf") : null
                    };
            ResourceLoader.preload("role/" + frameNames[2] + "_" + state);
            boneFile = "role/" + frameNames[2] + "_" + state + ".bin";
            mdlFile = "role/" + frameNames[2] + "_" + state + "_i.bin";
        } else if (state.equals(GameScreen.skillEffects[6])){
            // The skillEffects[6] stance needs a ninth name; without it the method returns and the
            // current animation is left untouched.
            if (frameNames.length <= 8 || frameNames[8] == null) {
                return;
            }
            files = new String[]{
                        "role/" + frameNames[0] + ".hf",
                        "role/" + frameNames[1] + ".hf",
                        "role/" + frameNames[7] + ".hf"
                    };
            ResourceLoader.preload("role/" + frameNames[8] + "_" + state);
            boneFile = "role/" + frameNames[8] + "_" + state + ".bin";
            mdlFile = "role/" + frameNames[8] + "_" + state + "_i.bin";
        }
        // Any other state reaches this call with files, boneFile and mdlFile all null.
        super.setAnimationSet(state, files, boneFile, mdlFile, ticking);
    }

    /**
     * Unlike loadStanceSprite, this reads frameNames[3] unconditionally, so frameNames needs at
     * least four entries or an ArrayIndexOutOfBoundsException is thrown. It also hands off to
     * loadAnimation instead of setAnimationSet.
     */
    public void playAnimation(String state, boolean ticking) {
        String[] files = new String[3];
        String boneFile = null;
        String mdlFile = null;
        files[0] = "role/" + frameNames[0] + ".hf";
        files[1] = "role/" + frameNames[1] + ".hf";
        files[2] = "role/" + frameNames[3] + ".hf";
        ResourceLoader.preload("role/" + frameNames[2] + "_" + state);
        boneFile = "role/" + frameNames[2] + "_" + state + ".bin";
        mdlFile = "role/" + frameNames[2] + "_" + state + "_i.bin";
        super.loadAnimation(state, files, boneFile, mdlFile, ticking);
    }

    public void setLayout(int[][] lo) {
        this.layout = lo;
    }

    public int[][] getLayout() {
        return layout;
    }

    public void setMapNames(String[][] names) {
        this.mapNames = names;
    }

    public String[][] getMapNames() {
        return mapNames;
    }

    public void setAltNames(String[][] names) {
        this.altNames = names;
    }

    public String[][] getAltNames() {
        return altNames;
    }

    public void setItemList(Vector items) {
        this.itemList = items;
    }

    public Vector getItemList() {
        return itemList;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public String getTitle() {
        return title;
    }

    public boolean isReady2() {
        return ready2;
    }

    public boolean isActive2() {
        return active2;
    }

    public boolean isPaused3() {
        return paused3;
    }

    public void setActive2(boolean active) {
        active2 = active;
    }

    public void setReady2(boolean active) {
        ready2 = active;
    }

    private boolean paused3 = false;

    public void setPaused3(boolean paused) {
        paused3 = paused;
    }

    private int frame3;

    /**
     * frame3 counts ticks only for the overhead marker animations; it is bumped after the parent's
     * frame step and never reset.
     */
    public void advanceFrame() {
        super.advanceFrame();
        frame3++;
    }

    public void paint(Graphics g) {
        super.paint(g);
        // && binds tighter than ||, so depth 0 or 2 shows the label only while paused, and depth 1
        // or 3 always shows it.
        if (enabled
                && visible2
                && getLabel() != null
                && ((depth == 0 || depth == 2) && isPaused()
                || depth == 1 || depth == 3)) {
            g.setFont(TextHelper.font);
            g.setColor(0x000000);
            // Two black copies, one pixel right and one pixel up, outline the green text drawn
            // last at the base position.
            g.drawString(getLabel(),
                    getX() + Sprite.getCameraX() + 1,
                    getY() + Sprite.getCameraY() - getHeight(),
                    Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(getLabel(),
                    getX() + Sprite.getCameraX(),
                    getY() + Sprite.getCameraY() - getHeight() - 1,
                    Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0x00ff00);
            g.drawString(getLabel(),
                    getX() + Sprite.getCameraX(),
                    getY() + Sprite.getCameraY() - getHeight(),
                    Graphics.HCENTER | Graphics.BOTTOM);
        }
        // Every marker uses the same bob offset. frame3 / 2 % 4 runs 0, 1, 2, 3 and values above 1
        // clamp to 2, so over eight ticks the icon sits 0, 0, 1, 1, 2, 2, 2, 2 pixels lower.
        if (ready2 && active2) {
            if (isPaused()) {
                g.drawImage(ResourceLoader.loadImage("r/npc4.hf"),
                        getX() + Sprite.getCameraX(),
                        getY() + Sprite.getCameraY()
                        - getHeight() - TextHelper.fontHeight + 2
                        + ((frame3 / 2 % 4 > 1) ? 2 : frame3 / 2 % 4)
                        , Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                // Source x picks a 10-pixel cell. frame3 % 14 from 0 to 9 stays on cell 0, then 10
                // to 13 steps through cells 1 to 4 (x = 10 to 40), one tick each.
                g.drawRegion(ResourceLoader.loadImage("r/sign.hf"),
                        10 * ((frame3 % 14 > 9) ? frame3 % 14 - 9 : 0),
                        0,
                        10,
                        24,
                        0,
                        getX() + Sprite.getCameraX(),
                        getY() + Sprite.getCameraY()
                        - getHeight() - TextHelper.fontHeight + 4
                        + ((frame3 / 2 % 4 > 1) ? 2 : frame3 / 2 % 4)
                        , Graphics.HCENTER | Graphics.BOTTOM);

            }
            // Drawn 24 pixels above the other markers; its source x alternates between the two
            // 71-pixel cells every two ticks.
            if(unlocked && isPaused()){
                g.drawRegion(ResourceLoader.loadImage("r/an5.hf"),
                        71 * ((frame3 / 2) % 2),
                        0,
                        71,
                        30,
                        0,
                        getX() + Sprite.getCameraX()
                        , getY() + Sprite.getCameraY()
                        - getHeight() - TextHelper.fontHeight + 2 - 24
                        + ((frame3 / 2 % 4 > 1) ? 2 : frame3 / 2 % 4),
                        Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else if (isPaused()) {
            // A sprite without both flags set shows this icon only while paused, and no marker
            // otherwise.
            g.drawImage(ResourceLoader.loadImage("r/npc1.hf"),
                    getX() + Sprite.getCameraX()
                    , getY() + Sprite.getCameraY()
                    - getHeight() - TextHelper.fontHeight + 2
                    + ((frame3 / 2 % 4 > 1) ? 2 : frame3 / 2 % 4)
                    , Graphics.HCENTER | Graphics.BOTTOM);

        }
    }

    /**
     * Lists only the skillEffects[0] animation.
     */
    public String[] getRequiredPaths() {
        return new String[]{GameScreen.skillEffects[0]};
    }
}
