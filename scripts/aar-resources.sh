#!/usr/bin/env bash
# Run by Maven (pom.xml) from the project's root, after it copied the AARs into target/aars-main
# and target/aars-test. Puts each AAR's classes on the class path (target/classes, or
# target/test-classes for the tests' AARs), then runs aapt over src/main/res and the AARs' res/:
# it writes every R class into the sources folder given as $1 and the resources APK that
# Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
sources=$1
rm -rf target/aars
mkdir -p target/aars target/classes target/test-classes "$sources"
res=()
[ -d src/main/res ] && res+=(-S src/main/res)
packages=()
packages+=(com.payu.ui com.payu.commonui) # the project's own packages that read an R
for scope in main test; do
  classes=target/classes
  [ $scope = test ] && classes=target/test-classes
  for aar in target/aars-$scope/*.aar; do
    dir=target/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    # aapt 1 refuses <id name="x"/> (lifecycle 2.6): the same id written as an item
    [ -d "$dir/res/values" ] && sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' "$dir"/res/values/*.xml
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d $classes
    # Kotlin finds a library's top-level functions (lifecycleScope, viewModels, core-ktx's extensions) through its module file
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d $classes || [ $? = 11 ]; }
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done
done
# The chat SDK reads its resources through its own R
packages+=(com.zoho.livechat.android)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$sources" --extra-packages "$extra" -F target/resources.apk
