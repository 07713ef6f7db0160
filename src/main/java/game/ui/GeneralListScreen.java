/*
 * Shows a list of generals whose data is fetched from the server, with five tabs that each rank
 * the same generals by a different stat range. The constructor sends request 685 with the given
 * cost and opens a wait dialog. When the reply arrives, onMessage calls loadGenerals, which builds
 * one descending list per tab through insertSorted and isBetter. It then calls refreshList to turn
 * the current tab's list into numbered rich-text rows. onItemSelected reads the general at the
 * highlighted row from the same per-tab list, so the list order and the display order must stay
 * the same.
 */
package game.ui;

import java.util.Vector;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.TextHelper;
import app.util.ResourceLoader;
import app.game.GameScreen;
import game.sprite.Info;
import game.sprite.CharacterRole;
import app.text.RichTextBlock;

public class GeneralListScreen extends ListScreen implements ActionListener2 {
	/**
	 * onItemSelected compares the chosen label against these two strings, so editing one text
	 * changes which branch handles it.
	 */
	private String[] items = {"副将属性","副将生平"};
	
	/**
	 * Holds one Vector per tab, and every Vector holds all received generals. It stays null until
	 * a non-null reply arrives.
	 */
	private Vector[] allList;
	
	public GeneralListScreen(Window gate,String title,int cost) {
		super(gate, title, null);
		super.setLayoutMode(1 | 4);
		super.setTabLabels(new String[]{"成长","血","精","攻","速"});
		super.setLeftLabel("说明");
		super.setRightLabel("返回");
		// The wait dialog stays open until onMessage handles reply 685 and closes it.
		Window.manager.showDialog(new DialogWindow("读取副将列表中，请稍候",1,this,"a_n"));
		GameScreen.getNetwork().send(685, String.valueOf(cost));
	}
	
	private void loadGenerals(Vector vector){
		// A null reply leaves allList null; refreshList checks for that and returns, and the menu
		// is never shown.
		if(vector==null)return;
		
		int size = vector.size();
		allList = new Vector[5];
		for(int n=0;n<allList.length;n++){
			// Each tab's list ends up holding every entry, so capacity starts at the full count.
			allList[n] = new Vector(size,4);
		}
		
		// The same Info objects are inserted into all five lists; only their order differs between
		// tabs.
		for(int tab=0;tab<allList.length;tab++){
			for (int i = 0; i < size; i++) {
				Info bean = (Info) vector.elementAt(i);
				insertSorted(bean,tab,i+1);
			}
		}
		this.showMenu(items);
		super.setCenterLabel("操作");
	    
	}
	
	/**
	 * 按页签对应的属性从高到低插入列表
	 */
	private void insertSorted(Info bean,int tabIndex,int sourcePosition) {
		// Insertion sort: the bean goes before the first entry it beats. For example, in a list of
		// (0.8~1.2) and (0.5~1.0), a bean of (0.9~1.2) ties the first entry's max but has a higher
		// min, so it lands at index 0.
		for (int j = 0; j < allList[tabIndex].size(); j++) {
			Info dbt = (Info) allList[tabIndex].elementAt(j);
			float dbtDown = 0, dbtUp = 0, beanDown = 0, beanUp = 0;
			switch (tabIndex) {
			case 0:// 成长
				dbtDown = dbt.getGrowthMin();
				dbtUp = dbt.getGrowthMax();
				beanDown = bean.getGrowthMin();
				beanUp = bean.getGrowthMax();
				break;
			case 1:// 血
				dbtDown = dbt.getHpMin();
				dbtUp = dbt.getHpMax();
				beanDown = bean.getHpMin();
				beanUp = bean.getHpMax();
				break;
			case 2:// 精
				dbtDown = dbt.getIntellectMin();
				dbtUp = dbt.getIntellectMax();
				beanDown = bean.getIntellectMin();
				beanUp = bean.getIntellectMax();
				break;
			case 3:// 攻
				dbtDown = dbt.getAttackMin();
				dbtUp = dbt.getAttackMax();
				beanDown = bean.getAttackMin();
				beanUp = bean.getAttackMax();
				break;
			case 4:// 速
				dbtDown = dbt.getSpeedMin();
				dbtUp = dbt.getSpeedMax();
				beanDown = bean.getSpeedMin();
				beanUp = bean.getSpeedMax();
				break;

			default:
				break;
			}
			if (isBetter(dbtDown, dbtUp, beanDown, beanUp)) {
				allList[tabIndex].insertElementAt(bean, j);
				return;
			}
		}
		// This is reached when the list is empty or the bean beats no entry. Ties therefore keep
		// arrival order.
		allList[tabIndex].addElement(bean);
	}
	
	private void refreshList(int tabIndex) {
		if(allList==null)return;
		Window.manager.showDialog(new DialogWindow("排序中",11,this));
		super.clearItems();
		// Row numbers start at 1, but row i shows element i, which onItemSelected relies on when
		// mapping the selected index back to a general.
		for (int i = 0; i < allList[tabIndex].size(); i++) {
			Info bean = (Info) allList[tabIndex].elementAt(i);
			StringBuffer textBuf = new StringBuffer();
			textBuf.append(" [c=ccb204]").append(i+1).append(".").append("[/c]")
					 .append("[i=3]");
			// An explicit head image name is used when present; otherwise a role id is built from
			// the avatar fields with an "_h" suffix.
			if(bean.getHeadImage()!=null && !bean.getHeadImage().equals("")){
				textBuf.append("role/").append(bean.getHeadImage());
			} else {
				textBuf.append(TextHelper.buildRoleId(bean.getAvatarType(), bean.getAvatarVariant(), 0)).append("_h");
			}
			textBuf.append(".hf[/i]")
					 .append("[c=ffff00]")
					 .append(bean.getName())
					 .append("[/c]");
			switch(tabIndex){
				case 0:
					textBuf.append("( ").append(bean.getGrowthMin())
					 .append(" ~ ").append(bean.getGrowthMax()).append(" )");
					break;
				case 1:
					textBuf.append("( ").append(bean.getHpMin())
					 .append(" ~ ").append(bean.getHpMax()).append(" )");
					break;
				case 2:
					textBuf.append("( ").append(bean.getIntellectMin())
					 .append(" ~ ").append(bean.getIntellectMax()).append(" )");
					 break;
				case 3:
					textBuf.append("( ").append(bean.getAttackMin())
					 .append(" ~ ").append(bean.getAttackMax()).append(" )");
					 break;
				case 4:
					textBuf.append("( ").append(bean.getSpeedMin())
					 .append(" ~ ").append(bean.getSpeedMax()).append(" )");
					 break;
			 }
			 super.addItem(new RichTextBlock(textBuf.toString(), 1, true));
		}
		
		Window.manager.closeDialog();
	}
	
	/**
	 * A higher max ranks first. Equal maxes are decided by the higher min, and a full tie returns
	 * false.
	 */
	private boolean isBetter(float downDbt, float upDbt, float downBean, float upBean) {
		if(upBean>upDbt){
			return true;
		}else if(upBean==upDbt){
			if(downBean>downDbt){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public void handlePointer(int key, int type) {
		super.handlePointer(key, type);
		// While a popup is open, the key has already been consumed by super, so the list is not
		// touched.
		if(super.isPopupShown()){
			return;
		}
		if(key == Window.getSoftKeyLeft()){
			Window.manager.showDialog(new DialogWindow(ResourceLoader.getString("cortegeIntr"), 11, this));
		} else if(type == 2 || type == 5){
			int tabIndex = super.getSelectedTab();
			this.refreshList(tabIndex);
		}
	}

	public void onDialogEvent(int type, int value, Object src) {
	}

	public void onDialogResult(int value, int arg) {
		Window.manager.closeDialog();
	}


	public void onItemSelected(String label) {
		int tabIndex = super.getSelectedTab();
		int index = super.getSelectedIndex();
		
		if(label.equals(items[0])){
			Info bean = (Info) allList[tabIndex].elementAt(index);
			
			StringBuffer buf = new StringBuffer();
			buf.append("头衔：");
			// Rank is 1-based, hence the -1 when indexing the class-name array.
			buf.append(CharacterRole.ROLE_CLASS_NAMES[bean.getRank()-1]).append("\n");
			buf.append("成长率：").append(bean.getGrowthMin()).append(" ~ ").append(bean.getGrowthMax()).append("\n");
			buf.append("气血初值：").append(bean.getHpMin()).append(" ~ ").append(bean.getHpMax()).append("\n");
			buf.append("智力初值：").append(bean.getIntellectMin()).append(" ~ ").append(bean.getIntellectMax()).append("\n");
			buf.append("攻击初值：").append(bean.getAttackMin()).append(" ~ ").append(bean.getAttackMax()).append("\n");
			buf.append("速度初值：").append(bean.getSpeedMin()).append(" ~ ").append(bean.getSpeedMax()).append("\n");
			Window.manager.showDialog(new DialogWindow(buf.toString(),11,this));
		}else if(label.equals(items[1])){
			Info bean = (Info) allList[tabIndex].elementAt(index);
			Window.manager.showDialog(new DialogWindow(bean.getBiography(),11,this));
		}
		
	}

	public void onMessage(int code, Object info) {
		// The lists must be built before refreshList reads them; the wait dialog from the
		// constructor closes last.
		if(code==685){
			loadGenerals((Vector) info);
			refreshList(super.getSelectedTab());
			Window.manager.closeDialog();
		}
		
	}

}
