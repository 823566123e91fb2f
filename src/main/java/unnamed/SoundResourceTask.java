/*
 * Downloads a sound resource as a network task. The task sends a request packet, loads the reply
 * into the resource cache, and records the resource code name in the settings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SoundResourceTask
  extends NetworkTask
{
  private final ExtResourceCache resourceManager;
  private final String resourceCodeName;
  private final String serviceCode;
  
  public SoundResourceTask(ExtResourceCache manager, String resourceCodeName, String serviceCode)
  {
    this.resourceManager = manager;
    this.resourceCodeName = resourceCodeName;
    this.serviceCode = serviceCode;
  }
  
  protected boolean doExecute()
    throws IOException, ProblemException
  {
    try
    {
      DataOutputStream dos = connection.startRequest();
      writeRequest(dos);
      // The request is sent as packet -46, and only a -45 reply is accepted.
      byte packetId = connection.sendPacket((byte)-46);
      DataInputStream dis = connection.openResponse();
      boolean loaded;
      switch (packetId)
      {
      case -45: 
        loaded = loadSoundResource(dis);
        break;
      default: 
        // Any other reply is read as an error packet before the generic failure is thrown.
        PacketErrors.readErrorPacket(dis, packetId);
        throw new ProblemException(Messages.get(80));
      }
      return loaded;
    }
    catch (LoadException e)
    {
      throw new ProblemException(Messages.get(109));
    }
    catch (WrappedIOException e)
    {
      // Hands the wrapped error to PacketErrors. The false below is reached only if that call
      // returns.
      PacketErrors.throwError(e);
    }
    return false;
  }
  
  private boolean loadSoundResource(DataInputStream dis)
    throws IOException, ProblemException
  {
    try
    {
      AppController context = AppController.getInstance();
      SettingsStore registry = context.getSession().getUserPointsRegistry();
      this.resourceManager.readFrom(dis, this);
      // The code name is stored only after readFrom has completed without an exception.
      registry.setString("sound.code.name", this.resourceCodeName);
      return true;
    }
    catch (WrappedIOException e)
    {
      throw new ProblemException(Messages.get(765));
    }
  }
  
  private void writeRequest(DataOutputStream dos)
    throws IOException
  {
    PropertyBag props = new PropertyBag();
    // The resource kind is the text before the underscore, here "MP3".
    SoundResource request = new SoundResource(this.resourceCodeName, "MP3_SNDS".substring(0, "MP3_SNDS".indexOf("_")));
    props.put("rsctype", 1);
    props.put("rsc", (ResourceLoader) request.toProperties());
    // pscd is sent only when a service code was given.
    if (this.serviceCode != null) {
      props.put("pscd", this.serviceCode);
    }
    props.save(dos);
  }
}
