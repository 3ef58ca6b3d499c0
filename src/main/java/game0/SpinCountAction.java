/*
 * Reads a spin count from the text input and, for a value from 1 to 100, stores it on
 * owner.parent.owner, requests a spin whose type byte comes from owner.type, marks spinning, and
 * shows a dialog with the count; any other value or non-number shows a message instead.
 */
package game0;

final class SpinCountAction implements Action {
        final WheelScreen owner;

        SpinCountAction(final WheelScreen screen){
            owner = screen;
        }

        @Override
        public final void run(){
            String msg = null;
            // Runs on every path, before the dialog is shown: afterwards it would drop the dialog.
            GameCanvas.clean();
            try{
                // Text that is not an integer throws here and ends in the catch's dialog.
                final int count = Integer.parseInt(GameCanvas.fromInput.list.getText());
                if(count >= 1 && count <= 100){
                    owner.parent.owner.spinCount = count;
                    // owner.type 0 sends spin type 0; any other value sends 1.
                    if(owner.type == 0){
                        ChatManager.getInstance().requestSpin((byte) 0, count);
                        owner.parent.owner.spinning = true;
                        msg = "số lần quay: " + count;
                    } else{
                        ChatManager.getInstance().requestSpin((byte) 1, count);
                        owner.parent.owner.spinning = true;
                        msg = "số lần quay: " + count;
                    }
                } else{
                    msg = "Vui lòng nhập từ 1 đến 100";
                }
                GameCanvas.sendDialog(msg);
            } catch(final Exception e){
                GameCanvas.sendDialog("Vui long nhap so hop le");
            }
        }
    }
