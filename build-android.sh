#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar (Maven puts none on a
# class path) and links the app's resources with theirs through aapt, which writes R.java and the resource apk.
set -e
FRAMEWORK_RES=$1
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
res=""
packages=""
for scope in main test; do
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out
    [ $scope = main ] && [ -d "$d/res" ] || continue
    res="$res -S $d/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.cardview.R is a source file of the app's own, with its own ids.
    [ "$package" = androidx.cardview ] || packages="$packages:$package"
  done
done
# constraintlayout 2.0.4 redeclares the format of android: attributes, which aapt refuses.
sed -i -E 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' $T/aar/x/constraintlayout-2.0.4/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r --extra-packages "${packages#:}" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cynoza.savemoney
PROPS
