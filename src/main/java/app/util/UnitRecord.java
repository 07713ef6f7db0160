/*
 * Mutable record of a unit's text, stats and flags with a binary round trip. toBytes writes the
 * fields with DataOutputStream in a fixed order and fromBytes reads them back in that same order,
 * so a new field must go at the same position in both. sealed is not serialized, and reset clears
 * only label, iconPath, position and turns. Some getters read fields with other names: getId
 * returns position, getMode returns stars and getServerId returns turns.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class UnitRecord {
    
    /**
     * Read by both isEnabled and isActive, and written by both setEnabled and setActive.
     */
    private boolean enabled;

    private String title;
    private String description;
    private int level = 0;
    private int experience = 0;
    /**
     * These defaults remain in a new record and in any field that a short byte array leaves
     * unread.
     */
    private int tier = 3;
    private int stars = 1;
    private int slots = 3;
    private int cost = 0;
    private int bonus = 0;

    private boolean locked;
    private boolean hidden;
    private boolean unique;
    private boolean rare;
    private boolean sealed;

    private String imageUrl;  


    private String label;
    private String iconPath;

    private int position;

    /**
     * Bit set that addFlags only ORs into; no method here clears bits.
     */
    private int flags = 0;

    private int turns;


    public void addFlags(int flag){
        this.flags |= flag;
    }

    /**
     * True only when every bit of flag is set, so a flag of 0 always matches.
     */
    public boolean hasFlag(int flag){
        return (flags & flag) == flag;
    }

    public int getId(){
        return position;
    }

    public void setPosition(int pos){
        this.position = pos;
    }

    public boolean isEnabled(){
        return enabled;
    }
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
    public String getImageUrl(){
        return imageUrl;
    }
    public void setImageUrl(String url){
        imageUrl = url;
    }

    public UnitRecord(){  
    }
    
    public void reset(){

        this.label = "";
        this.iconPath = "";


        this.position = 0;
        this.turns = 0;

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
       this.label = label;
    }

    /**
     * Appends the suffix to the stored field itself, so after one call toBytes also writes the
     * suffixed path. The endsWith check stops repeated calls from stacking the suffix, and a null
     * path is returned as null.
     */
    public String getVersionedIconPath() {
        if (iconPath != null && !iconPath.endsWith("?v=hf")) {
            iconPath += "?v=hf";
        }
        return iconPath;
    }

    public void setIconPath(String iconPath){
        this.iconPath = iconPath;
    }

    public boolean isLocked(){
        return locked;
    }
    public void setLocked(boolean locked){
        this.locked = locked;
    }
    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getDescription(){
        return description;
    }
    public int getTier(){
        return tier;
    }

    public int getLevel(){
        return level;
    }
    public int getExperience(){
        return experience;
    }
    public boolean isActive(){
        return enabled;
    }
    public int getMode(){
        return stars;
    }
    public int getSlots(){
        return slots;
    }
    public int getCost(){
        return cost;
    }
    public boolean isHidden(){
        return hidden;
    }
    public boolean isUnique(){
        return unique;
    }
    public boolean isRare(){
        return rare;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public void setLevel(int level){
        this.level = level;
    }   

    public void setExperience(int experience){
        this.experience = experience;
    }

    public void setTier(int tier){
        this.tier = tier;
    }

    public void setActive(boolean active){
        this.enabled = active;
    }   

    public void setStars(int stars){
        this.stars = stars;
    }

    public void setSlots(int slots){
        this.slots = slots;
    }

    public void setCost(int cost){
        this.cost = cost;
    }   

    public void setHidden(boolean hidden){
        this.hidden = hidden;
    }   

    public void setUnique(boolean unique){
        this.unique = unique;
    }

    public void setRare(boolean rare){
        this.rare = rare;
    }

    public void setTurns(int turns){
        this.turns = turns;
    }

    public int getServerId(){
        return this.turns;
    }

    /**
     * A null array gives a default record. Any read exception, such as one from a truncated array,
     * is swallowed and the partly filled record is returned, with later fields left at their
     * defaults. Flags are ORed into the fresh record's zero, so they equal the stored bits.
     */
    public static UnitRecord fromBytes(byte[] data){

       
        if (data == null) {
            return new UnitRecord(); 
        }

        UnitRecord item = null;

        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            item = new UnitRecord();
            item.setEnabled(dis.readBoolean());    
            item.setTitle(dis.readUTF());                
            item.setDescription(dis.readUTF());          
            item.setLevel(dis.readInt());                   
            item.setTier(dis.readInt());                    
            item.setStars(dis.readInt());                   
            item.setSlots(dis.readInt());                   
            item.setCost(dis.readInt());                    
            item.setHidden(dis.readBoolean());              
            item.setUnique(dis.readBoolean());              
            item.setLocked(dis.readBoolean());              
            item.setExperience(dis.readInt());              
            item.setRare(dis.readBoolean());                
            item.setImageUrl(dis.readUTF());   
            item.setLabel(dis.readUTF());                   
            item.setIconPath(dis.readUTF());                
            item.setPosition(dis.readInt());                
            item.addFlags(dis.readInt());                   
            // Consumes the constant true that toBytes writes before bonus, which keeps the bonus
            // and turns reads aligned.
            dis.readBoolean();   
            item.setBonus(dis.readInt());                     
            item.setTurns(dis.readInt());                   

        } catch (Exception e) {
        }
        return item;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(enabled);
            // Null strings are written as empty, so a round trip turns a null title, description,
            // imageUrl, label or iconPath into an empty string.
            dos.writeUTF(title != null ? title : "");
            dos.writeUTF(description != null ? description : "");
            dos.writeInt(level);
            dos.writeInt(tier);
            dos.writeInt(stars);
            dos.writeInt(slots);
            dos.writeInt(cost);
            dos.writeBoolean(hidden);
            dos.writeBoolean(unique);
            dos.writeBoolean(locked);
            dos.writeInt(experience);
            dos.writeBoolean(rare);
            dos.writeUTF(imageUrl != null ? imageUrl : "");

            dos.writeUTF(label != null ? label : "");
            dos.writeUTF(iconPath != null ? iconPath : "");
            dos.writeInt(position);
            dos.writeInt(flags);

            dos.writeBoolean(true);
            dos.writeInt(bonus);
            dos.writeInt(this.turns);
            
        } catch (Exception e) {
        }
        // If writeUTF throws, for example for a string whose modified UTF-8 form exceeds 65535
        // bytes, the exception is swallowed and only the bytes written before it are returned.
        return baos.toByteArray();
    }

    public void setSealed(boolean sealed) {
        this.sealed = sealed;
    }

    public boolean isSealed() {
        return sealed;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

}
