/*
 * Implemented by components that move their content by a signed pixel amount through scrollBy.
 */
package unnamed;

public interface Scrollable {
   void scrollBy(int amount);
}
