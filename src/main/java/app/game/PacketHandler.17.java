package app.game;

import app.core.EventListener;
import app.core.Window;
import app.model.Item;
import app.model.Packet;
import app.game.session.Session;
import game.sprite.Actor;
import app.text.RichTextBlock;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.TextHelper;
import java.util.Vector;

// Message handlers that parse incoming text records, build the lists and
// summaries shown in the game, and pass them to the dispatcher.
public class PacketHandler implements ResponseHandler {
    private EventListener dispatcher;

    private void sendWarResults(String data) {
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++) {
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			int objId = MathUtil.parseInt(second[0]);
    	    	
    			Actor man = new Actor();
    			man.setOwnerId(objId);
    			man.setName(second[1]);
    			man.setKind(MathUtil.parseInt(second[2]));
    			man.setTileX(MathUtil.parseInt(second[3]));
    			man.setTileY(MathUtil.parseInt(second[4]));
    			man.setAvatar(second[5]);
    			man.putAttribute("6178_1", second[6]);
    			man.putAttribute("6178_2", second[7]);
    	
    			if(MathUtil.parseInt(second[6]) == 1){
    				man.setPrefix("[c=ff4800]战胜 [/c]");
    			} else {
    				man.setPrefix("[c=d3d3d3]败给 [/c]");
    			}
    			man.setSuffix("[c=ffff00](战功" + second[7] + "分)[/c]");
    			packets.addElement(man);	
    		}
			this.dispatcher.onEvent(6178, packets);    		
    	} else {
			this.dispatcher.onEvent(6178, null);    		
    	}	
    }

    // Updates the account's location and recenters the camera
    private void applyTerritoryChange(String data){
    	String[] info = TextHelper.splitString(data, "`B1!");
    	Session.getAccount().setLocation(MathUtil.parseInt(info[0]), MathUtil.parseInt(info[1]));
    	Session.centerCamera(MathUtil.parseInt(info[0]), MathUtil.parseInt(info[0]));
    }

    private void notifyCrossZoneWar(String data) {
    	String[] first = TextHelper.splitString(data, "`B1!");
    	int cityId = MathUtil.parseInt(first[0]);
    	String cityName = first[2];

    	Packet t = (Packet) Names.fameCache.get(String.valueOf(75));
    	if(t == null){
    		t = new Packet();
    		t.setId(75);
    	}
    	t.setTargetId(cityId);
    	t.setContent(first[2]);
    	Names.fameCache.put(String.valueOf(75), t);

    	StringBuffer strBuf = new StringBuffer();
    	strBuf.append("[c=00ff00]跨区征服战已经打响！冲啊！攻打敌方军旗！[/c]");
    	Session.addMessage(strBuf.toString());
    	this.dispatcher.onEvent(106170, first[3]);
    }
    
    private void sendWinRewards(String data) {
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			Actor man = new Actor();

    			man.setTeam(MathUtil.parseInt(second[0]));
    			man.setNickname(second[1]);
    			man.setOwnerId(MathUtil.parseInt(second[2]));
    			man.setName(second[3]);
    			man.setKind(MathUtil.parseInt(second[4]));
    			man.setTileX(MathUtil.parseInt(second[5]));
    			man.setTileY(MathUtil.parseInt(second[6]));
    			man.setAvatar(second[7]);

    			if(!second[8].equals("")) {
    				man.putAttribute("106171", second[8]);
    				man.setSuffix("[c=ffff00](战胜可得" + second[8] + "分)[/c]");
    			}
		    	
    			packets.addElement(man);
    		}
			this.dispatcher.onEvent(106171, packets);    		
    	} else {
			this.dispatcher.onEvent(106171, null);    		
    	}
    }

    private void broadcastBattleResult(String msg) {
    	String[] first = TextHelper.splitString(msg, "`B1!");
    	if(first != null && first.length > 0){
    		StringBuffer strBuf = new StringBuffer();
    		strBuf.append("[c=ffff00]" + first[0] + "[/c][c=00ff00]");
    		strBuf.append(first[1]);
    		strBuf.append("[/c][c=ffff00]胜[/c]");
    		strBuf.append(" [c=ff0000]VS[/c] ");
    		strBuf.append("[c=ffff00]" + first[2] + "[/c][c=00ff00]");
    		strBuf.append(first[3]);
    		strBuf.append("[/c][c=ffff00]胜[/c]");
    		RichTextBlock[] txts = new RichTextBlock[1];
    		txts[0] = new RichTextBlock(Window.getScreenWidth() - 10, strBuf.toString(), 1, false);
    		Packet t = (Packet) Names.fameCache.get(String.valueOf(75));
			if(t == null){
				t = new Packet();
				t.setId(75);
			}
    		t.addEntries(txts);
    		
    		StringBuffer stand = new StringBuffer();
    		stand.append("我" + (t.getSide() == 1? "(" + "[c=cccccc]曹[/c]" + ")" : "(" + "[c=cccccc]孙刘[/c]" + ")") +  "的战功：[c=00ff00]" + first[5] + "[/c] [c=ffff00]第" + first[6] + "名[/c]");
    		t.addEntry(new RichTextBlock(Window.getScreenWidth() - 10, stand.toString(), 1, false));
			
    		Names.fameCache.put(String.valueOf(75), t);
    	}
    }

    private void sendBattleScores(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++) {
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			
    			Actor man = new Actor();

    			man.setTeam(MathUtil.parseInt(second[0]));
    			man.setNickname(second[1]);
    			man.setOwnerId(MathUtil.parseInt(second[2]));
    			man.setName(second[3]);
    			man.setKind(MathUtil.parseInt(second[4]));
    			man.setTileX(MathUtil.parseInt(second[5]));
    			man.setTileY(MathUtil.parseInt(second[6]));
    			man.setAvatar(second[7]);
    			man.putAttribute("106176", second[8]);
    			man.setSuffix("[c=ffff00](战功" + second[8] + "分)[/c]");
    			packets.addElement(man);
    		}
			this.dispatcher.onEvent(106176, packets);    		
    	} else {
			this.dispatcher.onEvent(106176, null);    		
    	}
    }

    private void sendMatchLines(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			StringBuffer n = new StringBuffer();
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[4]), MathUtil.parseInt(second[5]), MathUtil.parseInt(second[6])) + "_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[2]) == Session.getCurrentRoleId())
    				n.append("[c=ffff00]");
    			if(!second[1].equals(""))
    				n.append("<").append(second[1].substring(0, 1)).append(">");
    			n.append(second[3]);
    			if(MathUtil.parseInt(second[2]) == Session.getCurrentRoleId())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[5]) + "," + MathUtil.parseInt(second[6]) + ",[/l]");

    			n.append(" [i=3]r/vs.hf[/i] ");
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[12]), MathUtil.parseInt(second[13]), MathUtil.parseInt(second[14])) +"_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[10]) == Session.getCurrentRoleId())
    				n.append("[c=ffff00]");
    			n.append(second[11]);
    			if(MathUtil.parseInt(second[10]) == Session.getCurrentRoleId())
    				n.append("[/c]");
    			if(!second[9].equals(""))
    				n.append("<").append(second[9].substring(0, 1)).append(">");
    			n.append("[l]" + MathUtil.parseInt(second[13]) + "," + MathUtil.parseInt(second[14]) + ",[/l]");
		    	
    			packets.addElement(n.toString());
    		}
			this.dispatcher.onEvent(106177, packets);    		
    	} else {
			this.dispatcher.onEvent(106177, null);    		
    	}
	}

    private void sendDuelRecords(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++) {
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			
    			Actor man = new Actor();

    			man.setTeam(MathUtil.parseInt(second[0]));
    			man.setNickname(second[1]);
    			man.setOwnerId(MathUtil.parseInt(second[2]));
    			man.setName(second[3]);
    			man.setKind(MathUtil.parseInt(second[4]));
    			man.setTileX(MathUtil.parseInt(second[5]));
    			man.setTileY(MathUtil.parseInt(second[6]));
    			man.setAvatar(second[7]);

    			man.putAttribute("106178_1", second[8]);
    			man.putAttribute("106178_2", second[9]);
    			if(MathUtil.parseInt(second[6]) == 1){
    				man.setPrefix("[c=ff4800]战胜 [/c]");
    			} else{
    				man.setPrefix("[c=d3d3d3]败给 [/c]");
    			}
    			man.setSuffix("[c=ffff00](战功" + second[9] + "分)[/c]");
    			packets.addElement(man);
    		}
			this.dispatcher.onEvent(106178, packets);    		
    	} else {
			this.dispatcher.onEvent(106178, null);    		
    	}
    }
	
    // Updates the account's location and recenters the camera
    private void applyCityChange(String data){
    	String[] info = TextHelper.splitString(data, "`B1!");
    	Session.getAccount().setLocation(MathUtil.parseInt(info[0]), MathUtil.parseInt(info[1]));
    	Session.centerCamera(MathUtil.parseInt(info[0]), MathUtil.parseInt(info[0]));
    }

    private void sendMessageText(String data){
    	Packet t = (Packet) Names.fameCache.get(String.valueOf(73));
    	if(t == null){
    		t = new Packet();
    		t.setId(73);
    	}
    	this.dispatcher.onEvent(6200, data);
    }

    private void sendVictoryExp(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			int objId = MathUtil.parseInt(second[0]);
    	    	
    			Actor man = new Actor();
    			man.setOwnerId(objId);
    			man.setKind(MathUtil.parseInt(second[1]));
    			man.setTileX(MathUtil.parseInt(second[2]));
    			man.setTileY(MathUtil.parseInt(second[3]));
    			man.putAttribute("6201", second[4]);
    			man.putAttribute("6201_fight", second[5]);
    			
    			if(second[5] != null && !second[5].equals("0"))
    				man.setPrefix("[m]att[/m]");
    			man.setSuffix("[c=ffff00](战胜可得[/c][c=00ff00]" + second[4] + "[/c][c=ffff00]经验)[/c]");
    			packets.addElement(man);	
       	
    		}
			this.dispatcher.onEvent(6201, packets);    		
    	} else {
			this.dispatcher.onEvent(6201, null);    		
    	}	
	}

    private void sendMatchSummaries(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			StringBuffer n = new StringBuffer();
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[2]), MathUtil.parseInt(second[3]), MathUtil.parseInt(second[4])) + "_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[0]) == Session.getCurrentRoleId())
    				n.append("[c=ffff00]");
    			n.append(second[1]);
    			if(MathUtil.parseInt(second[0]) == Session.getCurrentRoleId())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[3]) + "," + MathUtil.parseInt(second[4]) + ",[/l]");

    			n.append(" [i=3]r/vs.hf[/i] ");
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[8]), MathUtil.parseInt(second[9]), MathUtil.parseInt(second[10])) +"_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[6]) == Session.getCurrentRoleId())
    				n.append("[c=ffff00]");
    			n.append(second[7]);
    			if(MathUtil.parseInt(second[6]) == Session.getCurrentRoleId())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[9]) + "," + MathUtil.parseInt(second[10]) + ",[/l]");
		    	
    			packets.addElement(n.toString());
    		}
			this.dispatcher.onEvent(6203, packets);    		
    	} else{
			this.dispatcher.onEvent(6203, null);    		
    	}
    }

    private void sendDuelSummaries(String data) {
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			StringBuffer n = new StringBuffer();
    			n.append(" [c=ff4800]胜方[/c] ");
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[2]), MathUtil.parseInt(second[3]), MathUtil.parseInt(second[4])) + "_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[0]) == Session.getCurrentRoleId())
    				n.append("[c=ffff00]");
    			n.append(second[1]);
    			if(MathUtil.parseInt(second[0]) == Session.getCurrentRoleId())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[3]) + "," + MathUtil.parseInt(second[4]) + ",[/l]");


    			n.append(TextHelper.lineBreak);
    			n.append("     [c=d3d3d3]败方[/c] ");
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[8]), MathUtil.parseInt(second[9]), MathUtil.parseInt(second[10])) +"_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[6]) == Session.getCurrentRoleId())
    				n.append("[c=ffff00]");
    			n.append(second[7]);
    			if(MathUtil.parseInt(second[6]) == Session.getCurrentRoleId())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[9]) + "," + MathUtil.parseInt(second[10]) + ",[/l]");
		    	
    			packets.addElement(n.toString());
    		}
			this.dispatcher.onEvent(6205, packets);    		
    	}else{
			this.dispatcher.onEvent(6205, null);    		
    	}
    }

    private void showDailyVictory(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0 ){
    		StringBuffer strBuf = new StringBuffer();
    		Packet t = (Packet) Names.fameCache.get(String.valueOf(73));
    		if(t == null){
    			t = new Packet();
    			t.setId(73);
    		}
    		strBuf.append("今日获胜[c=ffff00]" + first[0] + "[/c]场     获得[c=00ff00]" + first[1] +"[/c]经验");
    		t.addEntry(new RichTextBlock(Window.getScreenWidth() - 10, strBuf.toString(), 1, false));
    		Names.fameCache.put(String.valueOf(73), t);	    	
       	}
    }

    private void sendItemList(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			
    			Item it = new Item();
    			it.setCount(MathUtil.parseInt(second[0]));

    			StringBuffer strBuf = new StringBuffer();
 		    	it.setCount(MathUtil.parseInt(second[0]));
		    	int rank = MathUtil.parseInt(second[7]);

		    	it.setTotal(MathUtil.parseInt(second[3]));
		    	
		    	strBuf.append("[i=3]r/z.hf[/i][n=9]" + second[3] + "[/n]");
				strBuf.append("[i=3]" + second[5] + ".hf[/i]");

		    	if(it.getCount() == Session.getCurrentRoleId())
		    		strBuf.append("[c=ffff00]" + second[2] + "[/c]");
		    	else
		    		strBuf.append("[c=00ff00]" + second[2] + "[/c]");
    			if(rank == 2)
    				strBuf.append(TextHelper.rankTag(MathUtil.parseInt(second[8])));
    			strBuf.append("[l]" + second[6] + "[/l]");
		    	if(it.getCount() == Session.getCurrentRoleId())
		    		strBuf.append("[c=ffff00]" + second[1] + "[/c]");
		    	else
		    		strBuf.append("[c=ffffff]" + second[1] + "[/c]");
		    	it.setDescription(strBuf.toString());
    
		    	packets.addElement(it);
    		}
    		this.dispatcher.onEvent(6501, packets);    		
    	}else{
    		this.dispatcher.onEvent(6501, null);
    	}
    }

    private void sendStringData(String data){
    	this.dispatcher.onEvent(6502, data);
    }

    private void sendTeamIds(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){
    		int[] members = new int[first.length];
    		for(int i = 0;i<first.length;i++){
    			members[i] = MathUtil.parseInt(first[i]);
    		}
    		this.dispatcher.onEvent(6506, members);
    	} else{
    		this.dispatcher.onEvent(6506, null);
    	}
    }

    private void sendMemberIds(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){
    		int[] members = new int[first.length];
    		for(int i = 0;i<first.length;i++){
    			members[i] = MathUtil.parseInt(first[i]);
    		}
    		this.dispatcher.onEvent(6508, members);
    	}else{
    		this.dispatcher.onEvent(6508, null);
    	}
    }

    private void sendStringPayload(String data){
    	this.dispatcher.onEvent(6511, data);
    }

    private void sendTradeRecords(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			
    			Item it = new Item();
    			it.setCount(MathUtil.parseInt(second[0]));

    			it.setCount(MathUtil.parseInt(second[0]));

    			int rank = MathUtil.parseInt(second[7]);
    			int side = MathUtil.parseInt(second[9]);

    			it.setTotal(MathUtil.parseInt(second[3]));

    			StringBuffer strBuf = new StringBuffer();
    			strBuf.append("[i=3]r/z.hf[/i][n=9]" + second[3] + "[/n]");
    			if(side == 1)
    				strBuf.append(" [c=64ff64]购入[/c] ");
    			else if(side == 0)
    				strBuf.append(" [c=ff6b6b]售出[/c] ");
    			strBuf.append("[i=3]" + second[5] + ".hf[/i]");
    			strBuf.append("[c=ffff00]" + second[2] + "[/c]");
    			if(rank == 2)
    				strBuf.append(TextHelper.rankTag(MathUtil.parseInt(second[8])));
    			strBuf.append("[l]" + second[6] + "[/l]");
    			if(side == 1)
    				strBuf.append(" [c=64ff64]卖家[/c] [c=ffff00]" + second[1] + "[/c]");
    			else if(side == 0)
    				strBuf.append(" [c=ff6b6b]买家[/c] [c=ffff00]" + second[1] + "[/c]");
		    	it.setDescription(strBuf.toString());
		    	packets.addElement(it);
		    	
    		}
    		this.dispatcher.onEvent(6512, packets);
    	}else{
    		this.dispatcher.onEvent(6512, null);
    	}
    }

}
