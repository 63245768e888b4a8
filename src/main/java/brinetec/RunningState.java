package brinetec;

/**
 * One part of an act that RunningStateManege drives on every 100 ms tick.
 */
public interface RunningState {
	public void running(long runningCount,RunningStateManege manege);

	public void updateRender();
}
