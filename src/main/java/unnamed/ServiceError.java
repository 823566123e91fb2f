/*
 * Immutable control marker pairing a service id with a message, for use inside a
 * ControlFlowException.
 */
package unnamed;

public class ServiceError implements ControlMarker {
   private final int serviceId;
   private final String message;

   public ServiceError(final int service, final String inMessage) {
      this.serviceId = service;
      this.message = inMessage;
   }

   public int getServiceId() {
      return this.serviceId;
   }

   public String getMessage() {
      return this.message;
   }
}
