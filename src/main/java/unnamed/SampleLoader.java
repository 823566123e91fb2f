/*
 * Progress task whose execute fetches the samples from a SoundStore and keeps them; getSamples
 * returns null until execute has run.
 */
package unnamed;

public class SampleLoader extends ProgressTask {

    private final SoundStore synchronizer;

    private Sample[] samples;

    public SampleLoader(SoundStore soundSampleSynchronizer) {
        this.synchronizer = soundSampleSynchronizer;
    }

    public boolean execute() {
        samples = synchronizer.getSamples();
        return true;
    }

    public Sample[] getSamples() {
        return samples;
    }

}
