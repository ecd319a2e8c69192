// Stand-in for the Bindroid data-binding library (bindroid.*): direction of a binding.
package bindroid;

public enum BindingMode {
    /** The view follows the source property. */
    ONE_WAY,
    /** The view follows the source property and the user's edits are written back into it. */
    TWO_WAY
}
