/*
 * Builds a one-line reward text from a type code: 0 names an item from ItemSprite.names, 1 is
 * coins, 2 is XP and 3 is a fixed special-reward text; any other type leaves description null.
 */
package game1;

public final class ItemDescription {
	
	// fields
	byte type, itemId;
	int amount;
	public String description;
	
	// init
	public ItemDescription(byte type, byte itemId, int amount){
		String frame = Strings.textRewardPrefix();
		// The prefix appears only for amounts up to 2, so type 2 with amount 5 reads "5XP.".
		if(amount>2) frame = "";
		this.type = type; 
		this.itemId = itemId;
		this.amount = amount;
		if(type==0) description = frame+amount+" item "+ItemSprite.names[itemId]+".";
		if(type==1) description = frame+amount+Strings.textCoinUnit()+".";
		if(type==2) description = frame+amount+"XP.";
		if(type==3) description = Strings.textSpecialReward();
	}
}
