/*
 * Problem exception that also carries a control marker, read back with getMarker.
 */
package unnamed;

public class ControlFlowException extends ProblemException {
   private ControlMarker marker;
   
   public ControlFlowException(final String s, final ControlMarker controlFlowMarker) {
      super(s);
      this.marker = controlFlowMarker;
   }
   
   public ControlMarker getMarker() {
      return this.marker;
   }
}
