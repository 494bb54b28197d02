/*
 * Declares an empty Colecta type with no fields or methods.
 */
package com.example.omar.entregas;

public class Colecta {
}
