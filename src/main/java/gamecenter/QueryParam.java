package gamecenter;

/** One name=value pair of a request's query. */
public class QueryParam {
	/**
	 * Both are null until set; ParamComparator needs every name set before sorting.
	 */
	private String name, value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
