/*
 * Holds the reason code and description of an error answer; its public final fields are what a
 * JSON mapper writes, as {"reasonCode":902,"description":...}.
 */
package dna.play.util.recover;

/**
 * The JSON body of an error: {"reasonCode": ..., "description": ...}.
 */
public class ErrorResponse {

	public final int reasonCode;
	public final String description;

	public ErrorResponse(int reasonCode, String description) {
		this.reasonCode = reasonCode;
		this.description = description;
	}

	@Override
	public String toString() {
		return "{reasonCode=" + reasonCode + ", description=" + description + "}";
	}
}
