/*
 * Declares an empty public class with no fields or methods.
 */
package com.selravex.lms.dataModel;

public class QuizModelJava {
}
