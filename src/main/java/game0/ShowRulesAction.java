package game0;

final class ShowRulesAction implements Action {
   @Override
   public final void run() {
      // fee sits directly between prompt and unit with no added spaces.
      GameCanvas.sendYesNo(Strings.costPrompt() + TerrainMidlet.myInfo.fee + Strings.priceUnit(), new RulesDialog());
   }
}
