/*
 * Holds a role's descriptive data, names plus min and max stat ranges, as private fields. Most
 * setter names do not match the getter that reads them, so pairs must be matched by field. No
 * value is checked or derived, and getCharPaths always returns null.
 */
package game.sprite;

public class Info {
	   private int intValue;
	   private int ifValue;
	   private int cValue;
	   private String tryName;
	   private String ifName;
	   private String gotoName;
	   private int forValue;
	   private int gotoValue;
	   private int elseValue;
	   private int doValue;
	   private int longValue;
	   private int caseValue;
	   private int voidValue;
	   private int nullValue;
	   private String stringA;
	   private float floatA;
	   private float floatB;
	public int getAvatarType() {
		return longValue;
	}

	public int getRank() {
		return ifValue;
	}

	public float getGrowthMin() {
		return floatA;
	}

	public float getGrowthMax() {
		return floatB;
	}

	public int getHpMin() {
		return cValue;
	}

	public int getAttackMax() {
		return intValue;
	}
	
	public String getHeadImage() {
		return stringA;
	}

	public int getHpMax() {
		return doValue;
	}

	public int getAvatarVariant() {
		return elseValue;
	}

	public String getName() {
		return tryName;
	}

	public int getIntellectMin() {
		return forValue;
	}

	public int getIntellectMax() {
		return gotoValue;
	}
	
	/**
	 * Sets longValue, which getAvatarType returns.
	 */
	public void setIntA(int longValue) {
		this.longValue = longValue;
	}

	/**
	 * Sets ifValue, which getRank returns.
	 */
	public void setIfValue(int ifValue) {
		this.ifValue = ifValue;
	}

	/**
	 * floatA and floatB back getGrowthMin and getGrowthMax respectively.
	 */
	public void setFloatA(float floatA) {
		this.floatA = floatA;
	}

	public void setFloatB(float floatB) {
		this.floatB = floatB;
	}

	/**
	 * Sets cValue for getHpMin; doValue, set by setDoValue, backs getHpMax.
	 */
	public void setCValue(int cValue) {
		this.cValue = cValue;
	}

	/**
	 * Sets intValue for getAttackMax; getAttackMin reads caseValue, which setExtraValue writes.
	 */
	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	/**
	 * Sets stringA, which getHeadImage returns.
	 */
	public void setStringA(String stringA) {
		this.stringA = stringA;
	}

	public void setDoValue(int doValue) {
		this.doValue = doValue;
	}

	/**
	 * Sets elseValue, which getAvatarVariant returns.
	 */
	public void setCaseNameValue(int elseValue) {
		this.elseValue = elseValue;
	}

	public void setName(String tryName) {
		this.tryName = tryName;
	}

	/**
	 * forValue and gotoValue back getIntellectMin and getIntellectMax respectively.
	 */
	public void setForValue(int forValue) {
		this.forValue = forValue;
	}

	public void setGotoValue(int gotoValue) {
		this.gotoValue = gotoValue;
	}
	
	public int getSpeedMax() {
		return voidValue;
	}

	/**
	 * voidValue backs getSpeedMax, and nullValue, set below, backs getSpeedMin.
	 */
	public void setVoidValue(int voidValue) {
		this.voidValue = voidValue;
	}

	public int getSpeedMin() {
		return nullValue;
	}

	public void setNullValue(int nullValue) {
		this.nullValue = nullValue;
	}

	public int getAttackMin() {
		return caseValue;
	}

	public void setExtraValue(int caseValue) {
		this.caseValue = caseValue;
	}

	public String getGotoName() {
		return gotoName;
	}

	public void setGotoName(String gotoName) {
		this.gotoName = gotoName;
	}

	public String getBiography() {
		return ifName;
	}

	/**
	 * Takes a String and stores it in ifName, which getBiography returns.
	 */
	public void setCaseValue(String ifName) {
		this.ifName = ifName;
	}
	public String[] getCharPaths() {
		return null;
	}
}
