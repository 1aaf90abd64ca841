#!/bin/bash
# Stand-in for an Eclipse installation: bundles of class path $2 to $1/bundles, batik to org.apache.batik.css.
set -e
t=$(mktemp -d)
mkdir -p "$1/bundles" "$1/lib" "$t/lib"
for j in ${2//:/ }; do
    case $j in
        */org.eclipse.osgi-*) cp -u $j "$1/lib/org.eclipse.osgi.jar" ;;
        *.jar) unzip -p $j META-INF/MANIFEST.MF | grep -q ^Bundle-SymbolicName && cp -u $j "$1/bundles" || cp $j "$t/lib" ;;
    esac
done
cd "$t"
v=$(ls lib/batik-css-*)
v=${v##*-}
{
    printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: %s\n' ${v%.jar}
    printf 'DynamicImport-Package: *\nBundle-ClassPath: .\n%s\nExport-Package: \n' "$(ls lib/*.jar | sed 's/^/ ,/')"
    for j in lib/*.jar; do
        v=${j##*-}
        unzip -Z1 $j | sed -n 's#/[^/]*\.class$##p' | sort -u | tr / . | sed "s/.*/ &;version=\"${v%.jar}\",/"
    done | sed '$s/,$//'
} > MF
jar cfm "$1/bundles/org.apache.batik.css.jar" MF lib
rm -rf "$t"
