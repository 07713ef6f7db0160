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
	public int getLongValue() {
		return longValue;
	}

	public int getIfValue() {
		return ifValue;
	}

	public float getFloatA() {
		return floatA;
	}

	public float getFloatB() {
		return floatB;
	}

	public int getCValue() {
		return cValue;
	}

	public int getIntValue() {
		return intValue;
	}
	
	public String getStringA() {
		return stringA;
	}

	public int getDoValue() {
		return doValue;
	}

	public int getElseValue() {
		return elseValue;
	}

	public String getTryName() {
		return tryName;
	}

	public int getForValue() {
		return forValue;
	}

	public int getGotoValue() {
		return gotoValue;
	}
	
	public void setLongValue(int longValue) {
		this.longValue = longValue;
	}

	public void setIfValue(int ifValue) {
		this.ifValue = ifValue;
	}

	public void setFloatA(float floatA) {
		this.floatA = floatA;
	}

	public void setFloatB(float floatB) {
		this.floatB = floatB;
	}

	public void setCValue(int cValue) {
		this.cValue = cValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public void setStringA(String stringA) {
		this.stringA = stringA;
	}

	public void setDoValue(int doValue) {
		this.doValue = doValue;
	}

	public void setElseValue(int elseValue) {
		this.elseValue = elseValue;
	}

	public void setTryName(String tryName) {
		this.tryName = tryName;
	}

	public void setForValue(int forValue) {
		this.forValue = forValue;
	}

	public void setGotoValue(int gotoValue) {
		this.gotoValue = gotoValue;
	}
	
	public int getVoidValue() {
		return voidValue;
	}

	public void setVoidValue(int voidValue) {
		this.voidValue = voidValue;
	}

	public int getNullValue() {
		return nullValue;
	}

	public void setNullValue(int nullValue) {
		this.nullValue = nullValue;
	}

	public int getCaseValue() {
		return caseValue;
	}

	public void setCaseValue(int caseValue) {
		this.caseValue = caseValue;
	}

	public String getGotoName() {
		return gotoName;
	}

	public void setGotoName(String gotoName) {
		this.gotoName = gotoName;
	}

	public String getIfNameValue() {
		return ifName;
	}

	public void setIfName(String ifName) {
		this.ifName = ifName;
	}
	public String[] getCharPaths() {
		return null;
	}
}
