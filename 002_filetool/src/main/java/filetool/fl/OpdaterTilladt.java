/*
 * Declares one boolean query, opdaterTilladt, for implementers to answer.
 */
package filetool.fl;

public interface OpdaterTilladt
{
   boolean opdaterTilladt();
}
