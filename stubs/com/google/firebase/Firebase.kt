// Stand-in for Firebase's entry point (com.google.firebase), which no registry here serves.
package com.google.firebase

object Firebase
