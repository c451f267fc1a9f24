/*
 * Declares a single method that maps a state string to a double fitness value.
 */
package aima.core.search.local;

public interface FitnessFunction {

	double getValue(String state);
}
