#!/usr/bin/env bash
# Maven step (generate-sources): unpacks the AARs that copy-dependencies put in target/aar, puts their
# classes into target/classes (the compile and test class paths) and links all resources with aapt v1
# into target/app.ap_ (for Robolectric) and R.java for the app and each AAR package.
set -euo pipefail
cd "$(dirname "$0")/.."
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar-unpacked target/generated-sources/r
mkdir -p target/classes target/generated-sources/r target/aar-unpacked
res=(); pkgs=()
[ -d src/main/res ] && res+=(-S src/main/res)
for aar in target/aar/*.aar; do
    d=target/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d target/classes
    done
    if [ -d "$d/res" ]; then
        # aapt v1 can't read these newer forms: <id name=../>, a format on android: attrs, forward @id/ refs
        find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
            -e 's#"@id/#"@+id/#g'
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n -E '/package="/{s/.*package="([^"]*)".*/\1/p;q}' "$d/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" "${res[@]}" \
    -J target/generated-sources/r -F target/app.ap_ ${extra:+--extra-packages "$extra"} </dev/null
