/*
 * Sends the spin wheel's prizeIndex as choice 0 in state 1000 or choice 1 in state 1, then marks
 * the wheel finished; other states do nothing.
 */
package game4;

final class ResponseHandler implements Callback{
	@Override
	public final void run() {
		if(SpinWheelScreen.instance.state==1000){
			Network.getSession().sendChoice((byte) 0, SpinWheelScreen.instance.prizeIndex);
		}else if(SpinWheelScreen.instance.state==1){
			Network.getSession().sendChoice((byte) 1, SpinWheelScreen.instance.prizeIndex);
		}else{
			return;
		}
		
		((SpinWheelScreen) SpinWheelScreen.instance).finished = true;
	}
}
