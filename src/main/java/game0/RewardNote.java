/*
 * Builds a one-line reward message. Kind 0 names an item from SlotRenderer.names, 1 uses the coin
 * text, 2 uses XP and 3 uses fixed text. Counts above 2 drop the prefix, and any other kind leaves
 * text null.
 */
package game0;

public final class RewardNote {
	public String text;
	byte kind;
	int count;
	byte itemIndex;

	public RewardNote(byte kind, byte itemIndex, int count) {
		String prefix=Strings.rewardPrefix();
		if(count>2) {
			prefix="";
		}
		this.kind=kind;
		this.itemIndex=itemIndex;
		this.count=count;
		if(kind==0) {
			// itemIndex must be a valid index into SlotRenderer.names.
			this.text=prefix+(count)+" item "+SlotRenderer.names[itemIndex]+".";
		}
		if(kind==1) {
			this.text=prefix+(count)+Strings.coinText()+".";
		}
		if(kind==2) {
			this.text=prefix+(count)+"XP.";
		}
		if(kind==3) {
			this.text=Strings.rewardOtherText();
		}
	}
}
