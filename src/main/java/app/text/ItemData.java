/*
 * Rich text block that also carries a set of per-item values through plain getters and setters:
 * index, count, label, level, weight, rank, title, cost, note and an arbitrary payload. These
 * fields are only read and written by their own accessors, so they never change the text handed to
 * the superclass.
 */
package app.text;

public class ItemData extends RichTextBlock {
	private int index;
	private int count;
	private String label;
	/**
	 * Level starts at 1, not 0, until setLevel or setLevelAndWeight changes it.
	 */
	private int level = 1;
	private int weight;
	private int rank;
	private String title;
	private int cost;
	private Object payload;
	private String note;

	/**
	 * This label goes only to RichTextBlock; getLabel still returns null until setLabel is called.
	 */
	public ItemData(String label, int type) {
		super(label, type, true);
	}

	public ItemData(int index, String name, int rank, boolean showDetails) {
		super(index, name, rank, showDetails);
	}

	public void setPayload(Object v) {
		this.payload = v;
	}

	public Object getPayload() {
		return this.payload;
	}

	public void setCount(int n) {
		this.count = n;
	}

	public int getCount() {
		return this.count;
	}

	public void setIndex(int idx) {
		this.index = idx;
	}

	public int getIndex() {
		return this.index;
	}

	public void setLabel(String s) {
		this.label = s;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLevel(int lvl) {
		this.level = lvl;
	}

	public int getLevel() {
		return this.level;
	}

	public void setWeight(int w) {
		this.weight = w;
	}

	public int getWeight() {
		return this.weight;
	}

	public void setRank(int r) {
		this.rank = r;
	}

	public int getRank() {
		return this.rank;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	public String getTitle() {
		return this.title;
	}

	public void setCost(int c) {
		this.cost = c;
	}

	public int getCost() {
		return this.cost;
	}

	/**
	 * Sets both level and weight in one call, overwriting the default level of 1.
	 */
	public void setLevelAndWeight(int lvl, int w) {
		this.level = lvl;
		this.weight = w;
	}

	public void setNote(String s) {
		this.note = s;
	}

	public String getNote() {
		return this.note;
	}
}
