#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), with the target folder as its argument.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: the app's classes go to
# target/classes, Robolectric's own (androidx.test) to target/test-classes only. Then Debian's aapt
# builds R for the app and for each AAR's package, and the resource package that Robolectric loads
# through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
mkdir -p "$target/aar/unpacked" "$target/classes" "$target/test-classes"
framework=/usr/share/android-framework-res/framework-res.apk

# Unpacks AAR $1 into target/aar/unpacked/<name> (left in $dir) and its classes into folder $2.
unpack() {
	dir="$target/aar/unpacked/$(basename "$1" .aar)"
	unzip -qo "$1" -d "$dir"
	unzip -qo "$dir/classes.jar" -d "$2"
}

res=(-S src/main/res)
packages=()
for aar in "$target"/aar/main/*.aar; do
	unpack "$aar" "$target/classes"
	if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
	packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
done
for aar in "$target"/aar/test/*.aar; do
	unpack "$aar" "$target/test-classes"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
	-M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J "$target/generated-sources/r" -F "$target/dicestats.ap_"

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/dicestats.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
