package unnamed;

public class ValidationException2
        extends Exception {
    public ValidationException2(String message) {
        super(message);
    }
}
