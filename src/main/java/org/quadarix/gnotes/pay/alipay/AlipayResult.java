/*
 * Reads fields from a raw Alipay result string after stripping all braces:
 * "{resultStatus={A};memo={B};result={C}}" becomes "resultStatus=A;memo=B;result=C", giving status
 * "A" and memo "B".
 */
package org.quadarix.gnotes.pay.alipay;

public final class AlipayResult {

  private String rawResult;

  public AlipayResult(String rawResult) {
    this.rawResult = rawResult;
  }

  public final String getMemo() {
    return extractField(rawResult.replace("{", "").replace("}", ""), "memo=", ";result");
  }

  public final String getResultStatus() {
    return extractField(rawResult.replace("{", "").replace("}", ""), "resultStatus=", ";memo");
  }

  /**
   * Takes the text between the end of action and the first endTag; if substring throws, the whole
   * stripped string is returned.
   */
  private static String extractField(String result, String action, String endTag) {
    String memo = result;
    int i = result.indexOf(action);
    int j = result.indexOf(endTag);
    i += action.length();
    try {
      memo = result.substring(i, j);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return memo;
  }
}
