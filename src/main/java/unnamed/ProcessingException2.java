package unnamed;

public class ProcessingException2 extends Exception {}
