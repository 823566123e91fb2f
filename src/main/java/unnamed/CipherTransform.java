/*
 * Set up once with a direction and parameters, then processes byte ranges into new arrays.
 */
package unnamed;

public interface CipherTransform
{
  void initialize(boolean forEncryption, CipherParameters parameters);
  
  int getBlockSize();
  
  int getOverhead();
  
  byte[] process(byte[] input, int offset, int length)
    throws MessageException;
}
