package unnamed;

/**
 * The loader behind a canvas's loading bar: loads the image of the widget whose id is the job's,
 * then takes the bar away and lays the page out again.
 */
class OverlayLoader implements Runnable {

	private ItemCanvas canvas;

	private int jobId;

	OverlayLoader(ItemCanvas canvas, int jobId) {
		this.canvas = canvas;
		this.jobId = jobId;
	}

	public void run() {
		Widget widget = canvas.findById(jobId);
		if (widget instanceof ImageItem) {
			ImageItem item = (ImageItem) widget;
			item.setImage(ResourceLoader.getInstance().loadImage(item.getSource()));
		}
		BackgroundJob job = ItemCanvas.getOverlay(canvas);
		if (job != null && job.getId() == jobId) {
			ItemCanvas.setOverlay(canvas, null);
		}
		canvas.refresh();
	}
}
