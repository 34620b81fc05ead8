/*
 * The three kinds a Key can be tagged with: digit, utility or operator.
 */
package ae.aldelor.ui

enum class KeyKind { DIGIT, UTILITY, OPERATOR }
