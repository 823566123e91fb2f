package unnamed;

public class Base extends FlagHolder{
	private pg modulus;
	private pg exponent;
	
	public Base(boolean isPrivate, pg modulus, pg exponent) {
		super(isPrivate);
		this.modulus = modulus;
		this.exponent = exponent;
	}
	
	public pg getModulus() {
		return modulus;
	}
	
	public pg getExponent() {
		return exponent;
	}
	
}
