package game4;

import javax.microedition.lcdui.q;

/**
 * Shows static text wrapped to the screen width minus 30, one line per 20 px from y 30.
 * buildScreen must run after text is set, since paint draws only the lines it produced and nothing
 * while lines is null.
 */
public final class TextScreen extends BaseScreen {

    public static TextScreen instance;
       
    public static String text;
    public static String title;
    /**
     * Static, so the last buildScreen call sets what every instance paints.
     */
    private static String[] lines ;

    @Override
    public final void paint(q g) {
        
        Backdrop.draw(g);
        
        if(lines!=null){
            for(int i=0;i<lines.length;i++){
                TextRenderer.normalFont.drawText(g, lines[i], GameCanvas.wdith/2, 30 + i*20, 2);
            }        
        }
        super.paint(g);      
    }

    @Override
    public final void update() {
    }
    
    public final void buildScreen(){
        lines = TextRenderer.normalFont.wrapText(text, GameCanvas.wdith-30);
        
        leftCommand = new MenuItem2(Strings.refreshLabel(),  new RefreshAction());
        centerCommand = new MenuItem2("T\u1ea3i game", new RateGameAction());        
    } 
    
}
