package unnamed;

public class MessageException extends AppException3 {
    public MessageException() {
    }

    public MessageException(String text) {
        super(text);
    }
}
