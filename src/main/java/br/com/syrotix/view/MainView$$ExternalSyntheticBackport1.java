/*
 * Empty final class with no fields or methods, so it holds no state.
 */
package br.com.syrotix.view;

public final class MainView$$ExternalSyntheticBackport1 {
}
