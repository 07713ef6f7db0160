/*
 * Holds a sprite's attribute values as plain fields: ints, one float, a name String, a String
 * array of paths, a GameState array and one boolean. Each field has one getter and one setter,
 * with no logic, checks or derived values. Many accessor names differ from the field they touch,
 * and some setters share no name with their getter, so pairs must be matched by field: for example
 * setDepth writes totalValue, which getTotalValue reads. The protected fields start at 0 and can
 * also be read or written directly by subclasses and by classes in this package, bypassing the
 * accessors.
 */
package game.sprite;

import app.model.GameState;

public class Attributes {
	   
	protected int totalValue = 0;
    protected int anchorValue = 0;
    protected int currentValue = 0;
	protected int boundValue = 0;
	protected int focusValue = 0;
	protected int slotValue = 0;
	protected int limitValue = 0;
	protected int flagCount = 0;
	protected int stepValue = 0;
    protected int weight = 0;
    protected int bonusValue = 0;
    protected int powerValue = 0;
	protected int span = 0;
	protected int offsetX = 0;
	protected int rightValue = 0;
	protected int factor;
	protected int layer;
	private int capValue;
	private float ratioValue;
    private String nameValue;
    private int maxValue;
	private int minValue;
    private int qValue;
    private int speedValue;
    private int groupValue;
    private int heightValue;
    private int widthValue;
    private int depthValue;
    private int partValue;
    protected int leftValue;
    private int countValue;
    private int heldValue;
    private int offsetValue;
    private int counterValue;
    private int indexValue;
    private int counterTwo;
    protected GameState[] partSet;
	private int levelValue;
    private int rankValue;
    private int extraValue;
    private int timerValue;
    private String[] pathsValue;
    private boolean flagValue;	
	
	/**
	 * Keeps the caller's array reference rather than a copy, so later edits to that array show
	 * through getPaths; null is stored and returned as is.
	 */
	public void setPaths(String[] extraPaths) {
		this.pathsValue = extraPaths;
	}

	public String[] getPaths() {
		return this.pathsValue;
	}
	
	public void setWidthValue(int width)
	   {
	       this.widthValue = width;
	   }

	   public int getWidthValue()
	   {
	       return this.widthValue;
	   }

	   /**
	    * Writes depthValue, the field getHeightValue returns; the heightValue field belongs to
	    * setBaseValue and getBaseValue instead.
	    */
	   public void setHeightValue(int heightIndex)
	   {
	       this.depthValue = heightIndex;
	   }

	   public int getHeightValue()
	   {
	       return this.depthValue;
	   }

	   /**
	    * Writes countValue, which getDepthValue reads back; depthValue belongs to the height pair.
	    */
	   public void setDepthValue(int depthIndex)
	   {
	       this.countValue = depthIndex;
	   }

	   public int getDepthValue()
	   {
	       return this.countValue;
	   }
	   
    public void setSpeedValue(int speedIndex)
    {
        this.speedValue = speedIndex;
    }

    public int getSpeedValue()
    {
        return speedValue;
    }

    /**
     * Stores into minValue, which getMaxValue returns; the maxValue field is written by
     * setAltValue and read by getAltValue.
     */
    public void setMaxValue(int positionIndex)
    {
        this.minValue = positionIndex;
    }

    public int getMaxValue()
    {
        return minValue;
    }
 
    /**
     * Stores into qValue, which getMinValue returns; the minValue field belongs to the max-value
     * pair.
     */
    public void setMinValue(int durationIndex) {
        this.qValue = durationIndex;
    }

    public int getMinValue()
    {
        return qValue;
    }
    
    public int getHeldValue() {
		return heldValue;
	}

	public void setHeldValue(int heldValue) {
		this.heldValue = heldValue;
	}

	public int getExtraValue() {
		return extraValue;
	}

	public void setExtraValue(int extraValue) {
		this.extraValue = extraValue;
	}
	
    public int getBaseValue()
    {
        return heightValue;
    }

    /**
     * Writes heightValue, the field getBaseValue reads.
     */
    public void setBaseValue(int flagIndex)
    {
        this.heightValue = flagIndex;
    }

    public int getAltValue()
    {
        return maxValue;
    }

	/**
	 * Returns flagCount, which setLayerFlag writes; it has no link to the boolean behind
	 * isFlagSet.
	 */
	public int getFlagValue() {
		return flagCount;
	}
	
	public int getStepValue() {
		return stepValue;
	}
	
	public int getBoundValue() {
		return boundValue;
	}

	public int getSlotValue() {
		return slotValue;
	}

	public int getCurrentValue() {
		return currentValue;
	}
	
	public int getFocusValue() {
		return focusValue;
	}

	public int getTotalValue() {
		return totalValue;
	}

	public int getAnchorValue() {
		return anchorValue;
	}
    
	public int getLimitValue() {
		return limitValue;
	}
    public int getBonusValue() {
        return bonusValue;
    }

    public int getPowerValue() {
        return powerValue;
    }

	public int getLeftValue() {
		return this.leftValue;
	}

	
	public int getRightValue() {
		return rightValue;
	}
	
	public int getOffsetX() {
		return offsetX;
	}
	
	public int getWeight() {
		return this.weight;
	}

	public int getSpan() {
		return this.span;
	}

	/**
	 * Returns the stored array itself, as assigned by setStates, so callers share it and element
	 * changes affect this object.
	 */
	public GameState[] getPartSet() {
		return partSet;
	}

	public int getFactor() {
		return factor;
	}

	
	public int getLayer() {
		return layer;
	}
	
	/**
	 * Reads counterValue, written by setDelayValue; setCounter and getCounter use counterTwo
	 * instead.
	 */
	public int getDelay() {
        return counterValue;
    }
	
	public int getGroup() {
        return groupValue;
    }
	
	 public int getCounter() {
			return counterTwo;
	  }
	 
	 public void setAltValue(int spaceIndex)
	 {
	     this.maxValue = spaceIndex;
	 }
	 
	 public void setOffsetValue(int counterIndex)
	 {
	     this.offsetValue = counterIndex;
	 }
   
   public int getOffsetValue()
   {
     return this.offsetValue;
   }
	   
   public void setIndexValue(int altIndex)
   {
       this.indexValue = altIndex;
   }

   public int getIndexValue()
   {
       return indexValue;
   }
   
   public void setCapValue(int listIndex)
   {
       this.capValue = listIndex;
   }
 
   public int getCapValue()
   {
       return capValue;
   }
	
   public void setRankValue(int rankIndex)
   {
       this.rankValue = rankIndex;
   }

   public int getRankValue()
   {
       return this.rankValue;
   }
   
   public void setTimerValue(int levelId)
   {
       this.timerValue = levelId;
   }

   public int getTimerValue()
   {
       return timerValue;
   }
   
   public void setName(String name)
   {
       this.nameValue = name;
   }

   public String getName()
   {
       return nameValue;
   }

	/**
	 * Writes leftValue, read by getLeftValue; the partSet array is assigned through setStates.
	 */
	public void setPartSet(int leftValue) {
		this.leftValue = leftValue;
	}
	
	/**
	 * Writes offsetX, read by getOffsetX.
	 */
	public void setPriority(int offsetX) {
		this.offsetX = offsetX;
	}
	
	public void setRightValue(int rightValue) {
		this.rightValue = rightValue;
	}
	
	/**
	 * Writes powerValue, read by getPowerValue.
	 */
	public void setFrameCount(int powerValue) {
		this.powerValue = powerValue;
	}
	
	public void setBonusValue(int bonusValue) {
		this.bonusValue = bonusValue;
	}
	
	public void setLimitValue(int limitValue) {
		this.limitValue = limitValue;
	}
	
	public void setAnchorValue(int anchorValue) {
		this.anchorValue = anchorValue;
	}

	/**
	 * Writes totalValue, read by getTotalValue.
	 */
	public void setDepth(int totalValue) {
		this.totalValue = totalValue;
	}
	
	public void setFocusValue(int focusValue) {
		this.focusValue = focusValue;
	}
	
	/**
	 * Writes currentValue, read by getCurrentValue.
	 */
	public void setTypeValue(int currentValue) {
		this.currentValue = currentValue;
	}
	
	/**
	 * Writes slotValue, read by getSlotValue.
	 */
	public void setTabIndex(int slotValue) {
		this.slotValue = slotValue;
	}
	
	/**
	 * Writes boundValue, read by getBoundValue.
	 */
	public void setMaxCount(int boundValue) {
		this.boundValue = boundValue;
	}

	public void setStep(int stepValue) {
		this.stepValue = stepValue;
	}
	
	public void setLayerFlag(int flagValue) {
		this.flagCount = flagValue;
	}

	public void setStates(GameState[] partSet) {
		this.partSet = partSet;
	}

	/**
	 * Writes factor, read by getFactor.
	 */
	public void setDuration(int factor) {
		this.factor = factor;
	}

	public void setLayerValue(int layer) {
		this.layer = layer;
	}
	
	/**
	 * Writes counterValue, which getDelay returns; groupValue is written only by setGroup.
	 */
	public void setDelayValue(int groupValue) {
		this.counterValue = groupValue;
	}
	
	public void setGroup(int groupValue) {
		this.groupValue = groupValue;
	}
	
	public void setCounter(int delayValue) {
		this.counterTwo = delayValue;
	}

	  public void setFlagSet(boolean flagValue)
	  {
	      this.flagValue = flagValue;
	  }

	   public boolean isFlagSet()
	   {
	       return this.flagValue;
	   }
	   
	   public void setRatio(float ratioValue)
	   {
	       this.ratioValue = ratioValue;
	   }

	   public float getRatio()
	   {
	       return this.ratioValue;
	   }

		/**
		 * Writes partValue, returned by getCountValue; the countValue field belongs to the depth
		 * pair.
		 */
		public void setCountValue(int altValue) {
			this.partValue = altValue;
		}

		public int getCountValue() {
			return partValue;
		}
		
		public void setSpan(int span) {
			this.span = span;
		}
		
		/**
		 * Writes weight, read by getWeight.
		 */
		public void setWeightValue(int weight) {
			this.weight = weight;
		}
		
		public void setLevelValue(int altLevelValue) {
			this.levelValue = altLevelValue;
		}

		public int getLevelValue() {
			return this.levelValue;
		}
}
