package volume;

/**
 *
 * Factory to build the {@link VolumeCalculator}.
 *
 */
public class CalculatorFactory {

    /**
     * Build a {@link VolumeCalculator}.
     *
     * @return new {@link VolumeCalculator}
     */
    public VolumeCalculator createCalculator() {
        return new VolumeCalculator();
    }

}
