package unnamed;

/**
 * The taxi meter's states. Nothing is counted while stopped.
 */
public enum TaxiState {
    stopped, accepted, waiting, driving, paused
}
