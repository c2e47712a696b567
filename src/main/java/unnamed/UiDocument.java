package unnamed;

import java.util.Vector;

/**
 * What a server reply holds: the result list of each codeset section, the views it sends, and the
 * system sections merged into one list.
 */
public class UiDocument {

	private Vector resultLists = new Vector();

	private Vector views = new Vector();

	private ResultList systemResults;

	public void addResultList(ResultList list) {
		resultLists.addElement(list);
	}

	public int getResultListCount() {
		return resultLists.size();
	}

	public ResultList getResultList(int i) {
		return (ResultList) resultLists.elementAt(i);
	}

	public void addView(View view) {
		views.addElement(view);
	}

	public int getViewCount() {
		return views.size();
	}

	public View getView(int i) {
		return (View) views.elementAt(i);
	}

	public void setSystemResults(ResultList systemResults) {
		this.systemResults = systemResults;
	}

	public ResultList getSystemResults() {
		return systemResults;
	}
}
