/*
 * Holds one action setting, made of a name and a flag for showing the action as a button, with
 * value-based equality over both fields.
 */
package filetool.en;

import java.io.Serializable;

public class HandlingsOpsaetning implements Serializable
{
  private String handlingsNavn;
  private boolean visSomKnap;

  private static final long serialVersionUID = 2581179919206161094L;

  public HandlingsOpsaetning()
  {
  }

  /**
   * Copies both fields from another setting; a null argument raises a RuntimeException instead of
   * yielding an empty copy.
   */
  public HandlingsOpsaetning(HandlingsOpsaetning handlingsOpsaetning)
  {
    if (handlingsOpsaetning == null)
      throw new RuntimeException("handlingsOpsaetning == null");

    this.handlingsNavn = handlingsOpsaetning.handlingsNavn;
    this.visSomKnap = handlingsOpsaetning.visSomKnap;
  }

  public String getHandlingsNavn()
  {
    return handlingsNavn;
  }

  public void setHandlingsNavn(String handlingsNavn)
  {
    this.handlingsNavn = handlingsNavn;
  }

  public boolean getVisSomKnap()
  {
    return visSomKnap;
  }

  public void setVisSomKnap(boolean visSomKnap)
  {
    this.visSomKnap = visSomKnap;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof HandlingsOpsaetning))
      return false;
    HandlingsOpsaetning handlingsOpsaetning = (HandlingsOpsaetning)obj;
    return handlingsNavn.equals(handlingsOpsaetning.handlingsNavn)
      && visSomKnap == handlingsOpsaetning.visSomKnap;
  }

  public int hashCode()
  {
    // A null name hashes as 0, so a null-named setting shown as a button hashes to 0 * 31 + 1 = 1.
    return (handlingsNavn == null ? 0 : handlingsNavn.hashCode()) * 31 + (visSomKnap ? 1 : 0);
  }

  public String toString()
  {
    return "(" + handlingsNavn + ", " + visSomKnap + ")";
  }
}
