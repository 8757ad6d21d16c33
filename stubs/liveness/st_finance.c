/* Native stand-in of the liveness libraries: written under issue 7. */
