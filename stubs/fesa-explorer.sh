#!/bin/sh
# Stand-in for the FESA Explorer program: prints what it was given to show (the explorer file of an instance).
echo "FESA Explorer (stand-in) showing $1"
sed 's/^/  /' "$1"
